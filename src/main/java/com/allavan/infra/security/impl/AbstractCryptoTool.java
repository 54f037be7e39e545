package com.allavan.infra.security.impl;

/**
 * Common base of the crypto tools.
 */
public abstract class AbstractCryptoTool
{
    /**
     * Sets the algorithm the tool uses.
     * 
     * @return false when the tool does not support the algorithm
     */
    public abstract boolean setAlgorithm(String algorithmName);
}
