package com.jaldanix.sdk.facade;

/**
 * Declares no members of its own.
 */
public interface GameCooperateService {
}
