package com.norvonex.moyosdk.common.moyodata;

/**
 * Marks the types a MoyoListener can be handed as a result.
 */
public interface MoyoData {
}
