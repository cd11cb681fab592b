/*
 * Builds the source of a proxy class by calling the GeneratorUtils helpers in order, picking for
 * each gate method a request type and parameter lists from its signature and annotations. main
 * writes the result to a file.
 */
package com.sysazo.config.jgate.generator;

import com.sysazo.config.jgate.annotations.UserName;
import com.sysazo.config.jgate.comm.lowlevel.RequestType;
import com.sysazo.config.jgate.proxy.ServiceProxy;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProxyGenerator {


    /**
     * Returns the full source as a string; the class and package names are written verbatim and
     * the class extends ServiceProxy.
     */
    public static String generateProxyJava(String proxyClassName, String packageName, Class clazz) throws Exception {

        StringBuffer buffer = new StringBuffer();
        GeneratorUtils.generatePackage(packageName, buffer);
        GeneratorUtils.generateImports(buffer);
        GeneratorUtils.generateClassHeader(proxyClassName, clazz, buffer, ServiceProxy.class.getSimpleName());

        List<Method> methods = GeneratorUtils.getGateMethods(clazz);
        for (Method method : methods) {
            String returnedTypeAsString = GeneratorUtils.getTypeAsString( method.getGenericReturnType() );
            int requestType = RequestType.NORMAL;
            Type[] paramTypes = method.getGenericParameterTypes();
            String lastParam = null;
            if (paramTypes.length > 0) {
                lastParam = GeneratorUtils.getTypeAsString(paramTypes[paramTypes.length - 1]);
            }

            String preLastParam = null;
            if (paramTypes.length > 1) {
                preLastParam = GeneratorUtils.getTypeAsString(paramTypes[paramTypes.length - 2]);
            }


            // When the last parameter's type is exactly SizedInputStream, the request type is set
            // to WRITE_TO_OUTPUTSTREAM with a void return. Otherwise a SizedInputStream return
            // type selects READ_FROM_INPUTSTREAM. The first test wins.
            if ( lastParam != null && lastParam.equals("com.sysazo.config.utils.streams.SizedInputStream")) {
                requestType = RequestType.WRITE_TO_OUTPUTSTREAM;
                returnedTypeAsString = "void";
            } else if ( returnedTypeAsString.equals("com.sysazo.config.utils.streams.SizedInputStream") ) {
                requestType = RequestType.READ_FROM_INPUTSTREAM;
            }

            List<String> paramClasses = GeneratorUtils.resolveParameters(method);
            UserName userName = method.getAnnotation(UserName.class);
            // Drops the last parameter left after filtering; that list must not be empty here, or
            // remove throws IndexOutOfBoundsException.
            if ( userName != null ) {
                paramClasses.remove( paramClasses.size() - 1 );
            }
            
            List<String> extraParamClasses = new ArrayList<String>();
            // For the write case, ProgressHandler is added as an extra parameter after the regular
            // ones.
            if (requestType == RequestType.WRITE_TO_OUTPUTSTREAM) {
                extraParamClasses.add("com.sysazo.config.utils.ProgressHandler");
            }
            // Handler methods always get the normal request type, though the possibly changed
            // return type is still passed.
            if ( GeneratorUtils.needMethodHandler(method)) {
                GeneratorUtils.generateMethodWithHandler(buffer, method, returnedTypeAsString, paramClasses, extraParamClasses, RequestType.NORMAL );
            } else {
                GeneratorUtils.generateNormalMethod( buffer, method, returnedTypeAsString, paramClasses, extraParamClasses, requestType );
            }

        }

        GeneratorUtils.generateEndOfClass(buffer);

        return buffer.toString();
    }



    /**
     * Expects the proxy class name, package, class to load and output path. Class.forName needs
     * the class on the classpath, and getBytes uses the platform default charset.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.out.println("USAGE: generate <proxyClassName> <package> <class name> < file> ");
            System.out.println("Wrong number of arguments!");
            return;
        }

        if (args.length == 4) {
            String source = generateProxyJava(args[0], args[1], Class.forName(args[2]));

            FileOutputStream fileOutputStream = new FileOutputStream(args[3]);
            fileOutputStream.write(source.getBytes());
            fileOutputStream.close();
            
            System.out.println("Done!");
        }
    }

}
