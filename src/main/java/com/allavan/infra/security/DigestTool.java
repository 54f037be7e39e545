package com.allavan.infra.security;

import com.allavan.infra.security.impl.AbstractCryptoTool;
import com.allavan.infra.security.impl.Digest;

/**
 * DigestTool 消息摘要工具类(不使用密钥)。<br>
 * 使用Digest作为基础工具类，支持下列单向摘要算法：MD5
 * 
 */
public class DigestTool extends AbstractCryptoTool
{
    private Digest dig = null;
    private String algorithm;

    public DigestTool()
    {
        dig = new Digest();
        algorithm = "MD5";
    }

    /**
     * DigestTool 构造函数
     * 
     * @param algorithmName
     *            String 要使用的摘要算法名称，无参构造时为MD5
     * 
     */
    public DigestTool(String algorithmName)
    {
        dig = new Digest();
        algorithm = algorithmName;
    }

    /**
     * 对字符串加摘要码
     * 
     * @param originalInfo
     *            String 原信息
     * 
     * @return String 摘要后的字符串
     */
    public String digest(String originalInfo)
    {
        return dig.generateDigest(originalInfo, algorithm);
    }

    /**
     * 判断原信息和散列码是否匹配
     * 
     * @param originalStr
     *            String 原信息字符串
     * @param expectedDigest
     *            String 期望的摘要字符串
     * @return boolean: 是否匹配，TRUE：匹配，FALSE：不匹配。
     */
    public boolean isEqual(String originalStr, String expectedDigest)
    {
        return dig.verifyDigest(originalStr, expectedDigest, algorithm);
    }

    /**
     * 设置消息摘要使用的算法。
     * 
     * @param algorithmName
     *            String "MD5"
     * @return boolean <code>true</code>.操作执行成功, <code>false</code>.操作执行失败。
     */
    public boolean setAlgorithm(String algorithmName)
    {
        if (algorithmName.equalsIgnoreCase("MD5"))
        {
            algorithm = algorithmName;
            return true;
        }
        return false;
    }
}
