package com.galtenex.msp.rpc;

import com.galtenex.msp.IMspEsgManager;

/**
 * The service guide module; it reports no event.
 */
abstract class MspModuleEsgManager extends MspAbstractModule implements IMspEsgManager {
}
