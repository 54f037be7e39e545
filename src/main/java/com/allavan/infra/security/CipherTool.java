package com.allavan.infra.security;

import com.allavan.ext.infra.security.Encdec;
import com.allavan.infra.security.impl.AbstractCryptoTool;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * CipherTool 加密工具类。<br>
 * <li>
 * 使用Encdec作基础工具类,以支持Java平台上的加、解密应用，缺省使用DES算法。</li> 
 * 采用特殊的加密算法对字符串进行加密,有密钥方式。算法包括：
 * <code>
 *	<li>DES：美国数据加密标准</li>
 *	<li>DESede</li>
 *	<li>RSA</li>
 *	<li>ECIES</li>
 *	<li>Blowfish</li>
 *	<li>ARCFOUR和RC4</li>
 * </code>
 */
public class CipherTool extends AbstractCryptoTool
{
    /**
     * 适用的算法列表
     */
    private static List<String> validAlgorithms = new ArrayList<String>();

    /**
     * 安全工具类模板
     */
    private Encdec ed = null;

    /**
     * 算法名称
     */
    private String algorithm = null;

    static
    {
        validAlgorithms.add("DES");
        validAlgorithms.add("ARCFOUR/RC4");
        validAlgorithms.add("Blowfish");
        validAlgorithms.add("DESede");
        validAlgorithms.add("ECIES");
        validAlgorithms.add("RSA");
    }

    /**
     * 使用DES算法构造加密工具
     */
    public CipherTool()
    {
        this("DES");
    }

    public CipherTool(String algorithmName)
    {
        ed = new Encdec();
        algorithm = algorithmName;
        //dynamicly add JCE provider
        String provider = System.getProperty("JCEProvider", null);
        if (provider != null && provider.length() > 0)
        {
            try
			{
				Class<?> clazz = Class.forName(provider);
				Security.addProvider((Provider) clazz.newInstance());
			} catch (Exception ignore)
			{
			}
        }
    }

    /**
     * 加密函数
     * 
     * @param encryptee
     *            String: 待加密的字符串
     * @return String: 加密后的字符串
     */
    public String encrypt(String encryptee)
    {
        return ed.encrypt(algorithm, encryptee, null);
    }

    /**
     * 对字符串进行解密
     * 
     * @param decryptee
     *            String 需要被解密的字符串
     * @return String 解密后的字符串
     */
    public String decrypt(String decryptee)
    {
        return ed.decrypt(algorithm, decryptee, null);
    }

    /**
     * 设置使用的算法
     * 
     * @param algorithmName
     *            String:新的算法名称
     * @return boolean: 设置是否成功。
     */
    public boolean setAlgorithm(String algorithmName)
    {
        if (algorithmName == null)
            {// 使用缺省算法
            algorithm = "DES";
            return true;
            }
        if (!validAlgorithms.contains(algorithmName))
        {
            return false;
        }
        algorithm = algorithmName;
        return true;
    }

    /**
     * 将一个文件加密
     * 
     * @param encryptee
     *            String: 待加密文件
     * @param resultFile
     *            最终加密的文件结果
     * @return boolean: 加密是否成功
     */
    public boolean encryptFile(String encryptee, String resultFile)
    {
        return ed.encryptFile(algorithm, encryptee, resultFile, null);
    }

    /**
     * 解密一个文件
     * 
     * @param decryptee
     *            String:被解密的文件
     * @return String: 解密后的内容
     */
    public String decryptFile(String decryptee)
    {
        return new String(ed.decryptFile(algorithm, decryptee, null));
    }
}
