package com.allavan.infra.security;

import com.allavan.infra.security.impl.AbstractCryptoTool;
import com.allavan.infra.security.impl.Dsa;
import com.allavan.infra.security.impl.EOSPublicKey;

/**
 * Class VerifyTool 签名验证工具类。<br>
 * 
 */
public class VerifyTool extends AbstractCryptoTool
{
    protected EOSPublicKey publicKey;
    private Dsa signature = new Dsa();

    /**
     * 安全工具模板构造子
     */
    public VerifyTool()
    {
        this.publicKey = null;
    }

    /**
     * 设置签名验证算法
     * 
     * @param algorithmName
     *            String 算法名称
     * @return boolean <code>true</code>.操作执行成功, <code>false</code>.操作执行失败。
     */
    public boolean setAlgorithm(String algorithmName)
    {
        if (algorithmName.equalsIgnoreCase("DSA"))
            return true;
        return false;
    }

    /**
     * 用验证工具验证签名
     * 
     * @param originalInfo
     *            String 原信息
     * @param expectedSignInfo
     *            String 签名后的字符串
     * @return boolean true 验证通过,false：验证没有通过。
     */
    public boolean verify(String originalInfo, String expectedSignInfo)
    {
        return signature.verifySign(originalInfo, expectedSignInfo);
    }

}
