package com.selvaza.wingo

/**
 * Shared stateless callback; invoking it has no effect and holds no state.
 */
private object DepositPopupNoOp : () -> Unit {
        override fun invoke() {}
    }
