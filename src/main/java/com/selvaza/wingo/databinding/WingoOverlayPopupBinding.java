/*
 * Binds the views of the wingo_overlay_popup layout to typed fields so callers can reach the
 * popup's two text views without their own lookups. Both inflate overloads end in bind, which
 * looks up each required child by ID and either builds the binding or throws naming the first view
 * not found.
 */
package com.selvaza.wingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvaza.wingo.R;

public final class WingoOverlayPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvWingoPeriodId;

  @NonNull
  public final TextView tvWingoTimeLeft;

  private WingoOverlayPopupBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvWingoPeriodId, @NonNull TextView tvWingoTimeLeft) {
    this.rootView = rootView;
    this.tvWingoPeriodId = tvWingoPeriodId;
    this.tvWingoTimeLeft = tvWingoTimeLeft;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WingoOverlayPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WingoOverlayPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, so bind
    // receives the popup's root; attaching is done separately, and parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.wingo_overlay_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WingoOverlayPopupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the first view
    // not found for the exception message.
    missingId: {
      id = R.id.tvWingoPeriodId;
      TextView tvWingoPeriodId = ViewBindings.findChildViewById(rootView, id);
      if (tvWingoPeriodId == null) {
        break missingId;
      }

      id = R.id.tvWingoTimeLeft;
      TextView tvWingoTimeLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvWingoTimeLeft == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new WingoOverlayPopupBinding((LinearLayout) rootView, tvWingoPeriodId,
          tvWingoTimeLeft);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
