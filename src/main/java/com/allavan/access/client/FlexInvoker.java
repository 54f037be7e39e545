/*
 * Runs a logic flow for a client that sends its session as a Map and gets plain data back. invoke
 * first rebuilds a user session context from that Map with bindMuo and binds it as the current
 * data context. It then calls the flow, converts each declared return value, and serializes the
 * changed session state with synchronizeMuo. The thread's previous session context is restored in
 * finally. Registered IDataIntrospector instances carry the data each way: introspector expands
 * client data into named values, and unIntrospector turns Java objects back into transferable
 * form.
 */
package com.allavan.access.client;

import com.allavan.common.muo.mbean.SessionManagerConfigModel;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.data.datacontext.UserObject;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.logging.Logger;
import com.allavan.ext.access.client.LogicFlowIntrospector;
import com.allavan.ext.common.muo.MUODataContextHelper;
import com.allavan.ext.data.common.ClassHelper;
import com.allavan.ext.data.datacontext.IMapContextFactory;
import com.allavan.ext.data.datacontext.http.MUODataContext;
import com.allavan.ext.engine.component.LogicflowInvokerHelper;
import com.allavan.ext.engine.core.IParameterSet;
import com.allavan.ext.engine.core.IRuntimeContext;
import com.allavan.ext.engine.core.IVariable;
import com.allavan.ext.engine.core.OperationHelper;
import com.allavan.ext.engine.core.introspector.DataIntrospectorRegsiter;
import com.allavan.ext.engine.core.introspector.IDataIntrospector;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FlexInvoker {
    private static final Logger logger = TraceLoggerFactory.getLogger(FlexInvoker.class);

    
    /**
     * Example: "com.a.Order.save.biz" gives flowPath "com.a.Order.save", componentName
     * "com.a.Order" and flowName "save". A name without enough dots makes lastIndexOf return -1,
     * and substring then throws.
     */
    public Object invoke(Object session,String bizLogicName,Object[] params){
    
        if(!(bizLogicName.endsWith("biz")||bizLogicName.endsWith("bizx"))){
            throw new IllegalArgumentException("bizLogicName must end with 'biz' or 'bizx'");
        }
        String flowPath = bizLogicName.substring(0, bizLogicName.lastIndexOf("."));
        String componentName = flowPath.substring(0, flowPath.lastIndexOf("."));
        String flowName = flowPath.substring(flowPath.lastIndexOf(".")+1);
        IParameterSet parameterSet = OperationHelper.createFlexParamSet(params, componentName, flowName);

        //保护现场
        IMUODataContext oldMuo = DataContextManager.current().getMUODataContext();
        // Declared outside try so that finally can unbind whatever bind returned.
        IMapContextFactory factory=null;
        try{
            //解析session,将session中存储的对象反序列化
            Map userSession = (Map) session;   
            // The session argument must be a Map. A ClassCastException here is caught below and
            // rethrown wrapped.
            IMUODataContext muo = bindMuo(userSession);
            factory = MUODataContextHelper.bind(muo);
            
            IRuntimeContext context = LogicflowInvokerHelper.invokeLogicflow(parameterSet, componentName, flowName);
            
            // The flow's variables are read from the "data" entry of the runtime context, looked
            // up by return-parameter name.
            Map data = (Map) context.get("data");
            
            LogicFlowIntrospector logicIntrospector = new LogicFlowIntrospector();
            IVariable[] retVars = logicIntrospector.getReturnParams(componentName, flowName);
            
            // One slot for each declared return parameter, filled in declaration order.
            Object[] rets = new Object[retVars.length];
            int index = 0;
            for(IVariable retVar : retVars){
                Object retData = null;
                // A return variable with a null value throws NullPointerException at getClass.
                // Basic types are returned as is; any other type goes through its registered
                // introspector.
                Class clazz = data.get(retVar.getName()).getClass();
                if (ClassHelper.isBasicType(clazz)) {
                    retData = data.get(retVar.getName());

                }else{
                    IDataIntrospector introspector = DataIntrospectorRegsiter.getIntrospector(clazz);
                    retData = introspector.unIntrospector(data.get(retVar.getName()));
                }
                Array.set(rets, index, retData);
                index++;
            }
            //将muo中的变量序列化 
            Object retUserSession = synchronizeMuo(muo);
            
            //将数据和retUserSession一起返回 
            Map retData = new HashMap();
            // The client receives a Map with exactly two entries: the serialized session and the
            // converted return values.
            retData.put("userSession", retUserSession);
            retData.put("data", rets);
            
            
            return retData;
        }catch(Throwable e){
            // Every Throwable, Errors included, is logged and rethrown as EOSRuntimeException.
            logger.error(e);
            throw new EOSRuntimeException(e);
        }finally{
            //恢复现场
            MUODataContextHelper.unbind(factory);
            // Runs after the unbind, even on failure, so the thread leaves with the session
            // context it had before the call.
            DataContextManager.current().setMUODataContext(oldMuo);
        }
    }
    
    /**
     * Managed keys and type mappings come from the session manager configuration, and automatic
     * path creation is switched on before any value is set.
     */
    public static IMUODataContext bindMuo(Map userSession) {
        SessionManagerConfigModel model = MUODataContextHelper.getSessionManagerConfigModel();
        String[] managedKeys = model.getMuoItem().keys();
        MUODataContext muo = new MUODataContext(managedKeys);
        muo.setAutoCreatePath(true);
        Map userConfig = model.getMuoItem().getMap();

        Iterator it = userConfig.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String type = (String) userConfig.get(key);
            // Example: a configured key "user/name" becomes the mapping "xpath:/user/name"; an
            // empty key throws at charAt(0).
            if (key.charAt(0) != '/')
                key = "/" + key;
            muo.addTypeMapping("xpath:" + key, type);
        }
        
        //解析userSession 把它所有的变量注册到Muo中
        Map values = new HashMap();
        // Each session entry is either stored directly (basic types) or expanded by its
        // introspector, which may write several entries into values. A null entry value throws
        // NullPointerException at getClass.
        for ( Object input : userSession.keySet() ) {
        	String varName = (String)input;
        	Object userData = userSession.get(varName);
            if (!ClassHelper.isBasicType(userData.getClass())) {
                //userSession里面存的是Map对象，要将其解析成相对于的java类
                IDataIntrospector  dataIntrospector = DataIntrospectorRegsiter.getIntrospector(userData.getClass());
                dataIntrospector.introspector(userData, varName, values);
            } else {
                values.put(varName, userData);
            }
        }
        // Values are applied only after every session entry has been expanded.
        Iterator valueNames = values.keySet().iterator();
        while (valueNames.hasNext()) {
            String key = (String) valueNames.next();
            muo.set(key, values.get(key));
        }

        return muo;
    }
   
    /**
     * Returns a Map with the serialized UserObject under "userObject", plus an entry for each
     * managed key whose flag reports a change.
     */
    public static Object synchronizeMuo(IMUODataContext muo) {
        Map userMap = new HashMap();
        
        IDataIntrospector introspector = DataIntrospectorRegsiter.getIntrospector(UserObject.class);
        //将UserObject对象序列化
        userMap.put("userObject", introspector.unIntrospector(muo.getUserObject()));
        
        //得到Session里面所有的属性是否有变更的标志，由于屏蔽点session.setAttribute(name,value)等方法，所以在setAttribute的
        //对属性设置是否有变更的标志。
        boolean[] changed = muo.keysIsChanged();
        String[] managedKeys = muo.getManagedKeys();
        // The changed flags and managedKeys are read as parallel arrays by the same index.
        for (int i = 0; i < changed.length; i++) {
            //如果属性有变更
            if (changed[i]) {
                //取得属性name对应的真正的java对象
                Object data = muo.get(managedKeys[i]);
                //从注册器里面得到该java对象的introspector，这里注意的是Introspector是自定义的，不用使用jdk的introspector
                //自定义的Introspector更多像一个序列化的接口，他定义了对对象序列化和反序列化的规范。
                IDataIntrospector dataIntrospector = DataIntrospectorRegsiter.getIntrospector(data.getClass());
                //将对设置进行序列化，统一使用Map对象进行序列化
                userMap.put(managedKeys[i], dataIntrospector.unIntrospector(data));
            }
        }
        // Unchanged managed keys are left out, so the client sees only the attributes that
        // changed.
        return userMap;
    }
}
