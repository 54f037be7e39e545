package com.allavan.infra.xsd;

/**
 *  此类与构造WSDL中定义的服务有关。<br/>
 *  <pre>
 *  xml-source 是RPC/DOCUMENT的结合体。 
 *  xml-msg是ENCODED/LITERAL的结合体。 
 *  四种类型的服务定义：
 *      1. rpc-encoded
 *      2. rpc-literal
 *      3. document-literal
 *      4. document-literal wrapped
 *  WSDL样例：
 *    <binding ...>
 *	<soap:binding style="rpc" ... >
 *	<operation name=..>
 *	 <soap:operation  soapAction= .../>
 *	 <input>
 *	   <soap:body use="encoded" namespace=... encodingStyle=.../>
 *	 </input>
 *	 <output>
 *        <soap:body use="encoded" namespace=... encodingStyle=.../>
 *	 </output>
 *	</operation>
 *    </binding>
 *</pre>
 * 各类服务格式之间的差别是：
 * <ol>
 * 	<li>binding节点的style属性不同。</li>
 * 	<li>soap:body节点的use属性不同。</li>
 * </ol>
 * 
 * 这几种服务模式的基本语义与互操作性特征如下：
 * <ul>
 *  <li>RPC/lit：能够让开发者简单方便的集成遗留系统，方式是将现有的组件使用SOAP来包装。缺点是缺少文档验证及独立的编码架构。 互操作性Poor</li>
 *  <li>Document/lit:：由于消息内容是简单的，因此很容易对其进行验证。服务提供者可以决定使用一个独立的schema来验证对消息的操作。 互操作性Better</li>
 *  <li>Document/lit/wrapped：对消息使用的schema进行封装。 互操作性Best</li>
 * </ul>
 * 
 * <strong>结论：</strong>
 * <p>
 * 从互操作性好坏的角度来说，document-literal/document-literal-wrapped好于rpc-literal好于rpc-encoded。
 * </p>
 */
public final class XMLSerializationStyle
{
    /** 缺省值，不定义服务的XML-Schema编码模式。 */
    public static final int DEFAULT = 0;

    /** 基于RPC模式的XML-Schema文档编码模式。 */
    public static final int RPC_LITERAL = 1;

    /** 基于RPC模式的XML-Schema编码模式。 */
    public static final int RPC_ENCODED = 2;

    /** 基于DOCUMENT模式的 XML-Schema编码模式。 */
    public static final int DOCUMENT_LITERAL = 3;

    /** 基于Document模式的包装的XML-Schema编码模式 */
    public static final int DOCUMENT_LITERAL_WRAPPED = 4;

}
