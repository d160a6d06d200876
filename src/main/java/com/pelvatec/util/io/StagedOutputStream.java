package com.pelvatec.util.io;

/**
 * @deprecated
 */
@Deprecated
public final class StagedOutputStream extends HybridStoreOutputStream {

}
