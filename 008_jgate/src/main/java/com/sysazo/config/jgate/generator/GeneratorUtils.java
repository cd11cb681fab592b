/*
 * Appends Java source text for a proxy class to a shared StringBuffer, one fragment per call, so
 * callers must invoke the helpers in source order: package, imports, class header, the methods for
 * each gate method, then the closing brace. Each gate method yields a synchronous method and a
 * String-returning method suffixed Async. Both pack the arguments, named param0, param1 and so on,
 * into Object arrays and pass them to callMethod or callMethodAsync with stream and progress flags
 * read from annotations. Handler-taking variants add a branch that runs the call through
 * doWorkerProgress when given a progress handler.
 */
package com.sysazo.config.jgate.generator;

import com.sysazo.config.jgate.annotations.GateClass;
import com.sysazo.config.jgate.annotations.GateMethod;
import com.sysazo.config.jgate.annotations.HandleProgress;
import com.sysazo.config.jgate.annotations.StreamReceiving;
import com.sysazo.config.jgate.annotations.StreamSending;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.jgate.proxy.ServiceProxy;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;
import com.sysazo.config.jgate.proxy.handlers.AsyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.AsyncProgressMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;
import com.sysazo.config.jgate.proxy.progress.ProgressWorker;
import com.sysazo.config.jgate.util.GateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneratorUtils {
    /**
     * Resolved relative to this class's package, the template must close the generated try block
     * and provide the catch into which the placeholder lines, which use a variable e, are
     * inserted.
     */
    private final static String CATCH_TEMPLATE = "catch_template.txt";

    public static void generatePackage(String packageName, StringBuffer buffer) {
        buffer.append("package ").append(packageName).append(";\n\n");
    }

    /**
     * Later fragments name these classes by simple name, so any class added to generated code that
     * way needs an import line here. The wildcard line lets the generated source name gate
     * exception types by simple name.
     */
    public static void generateImports(StringBuffer buffer) {
        buffer.append("import ").append(ServiceProxy.class.getName()).append(";\n");
        buffer.append("import ").append(MethodCalling.class.getName()).append(";\n");
        buffer.append("import ").append(ProgressSwitchers.class.getName()).append( ";\n" );
        buffer.append("import ").append( AsyncHandler.class.getName() ).append( ";\n" );
        buffer.append("import ").append( AsyncMethodHandler.class.getName() ).append( ";\n" );
        buffer.append("import ").append( AsyncProgressMethodHandler.class.getName() ).append( ";\n" );
        buffer.append("import ").append( SyncMethodHandler.class.getName() ).append( ";\n" );
        buffer.append("import ").append( SyncProgressMethodHandler.class.getName() ).append(";\n");
        buffer.append("import ").append( ProgressWorker.class.getName() ).append( ";\n\n" );
        buffer.append("import ").append( "com.sysazo.config.jgate.exceptions.*").append( ";\n\n" );

    }

    /**
     * Produces for example public class FooProxy extends ServiceProxy implements a.B, a.C { from
     * the GateClass annotation; with no annotation or an empty list the implements clause is left
     * out.
     */
    public static void generateClassHeader(String proxyClassName, Class clazz, StringBuffer buffer,
                                           String extendsName) {
        buffer.append("public class ").append(proxyClassName).append(" extends ").append(extendsName);
        GateClass classAnnotation = (GateClass) clazz.getAnnotation(GateClass.class);
        if (classAnnotation != null && classAnnotation.value().length > 0) {
            buffer.append(" implements ");
            for (int i = 0; i < classAnnotation.value().length; i++) {
                Class aClass = classAnnotation.value()[i];
                if (i > 0) {
                    buffer.append(", ");
                }
                buffer.append(aClass.getName());
            }
        }
        buffer.append(" {\n\n");
    }

    /**
     * Collects public methods, inherited ones included, that carry GateMethod. getMethods gives no
     * guaranteed order, so the order of generated methods can differ between runs.
     */
    public static List<Method> getGateMethods(Class clazz) {
        List<Method> methodsList = new ArrayList<Method>();
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            if (method.getAnnotation(GateMethod.class) != null) {
                methodsList.add(method);
            }
        }
        return methodsList;
    }

    public static void generateEndOfClass(StringBuffer buffer) {
        buffer.append("}\n\n");
    }

    /**
     * Regular arguments go into a local objects array that an anonymous ProgressWorker captures,
     * and its callMethodInWorker makes the real call. doWorkerProgress then receives the worker
     * and the handler, cast to the sync or async progress type. Extra parameters are not put in
     * the array.
     */
    public static void generateMethodWithWorker(StringBuffer buffer, Method method, String returnedTypeAsString, List<String> paramClasses, boolean async) {
        buffer.append("            final Object[] objects = ");
        generateObjectsParams(buffer, 0, paramClasses.size());
        buffer.append(";\n            ");
        generateReturn(buffer, returnedTypeAsString);
        buffer.append("doWorkerProgress( new  ").
                append(ProgressWorker.class.getSimpleName()).
                append("() {\n                public Object callMethodInWorker() throws Exception {\n                    ");
        // callMethodInWorker returns Object, so void sync methods and the async case use a plain
        // return while other sync types cast; for void the outer generateReturn wrote nothing.
        if (!returnedTypeAsString.equals("void") && !async ) {
            generateReturn(buffer, returnedTypeAsString);
        }else{
            buffer.append("return ");
        }
        generateCallMethodWithWorker(buffer, method, paramClasses.size(), true, async);
        buffer.append(";\n                }\n            },  ");
        if (async) {
            buffer.append("(").append(AsyncProgressMethodHandler.class.getSimpleName()).append(")");
        } else {
            buffer.append("(").append(SyncProgressMethodHandler.class.getSimpleName()).append(")");
        }
        buffer.append(" handler);\n");
    }

    /**
     * The sync method takes a trailing SyncMethodHandler and returns the reflected generic return
     * type. The Async one takes an AsyncMethodHandler and returns String. At run time, each one
     * takes the worker path if the handler is the progress subtype and otherwise makes a direct
     * call that passes the handler along.
     */
    public static void generateMethodWithHandler(StringBuffer buffer, Method method, String returnedTypeAsString,
                                                 List<String> paramClasses, List<String> extraParamClasses, int requestType) throws Exception {
        generateMethodHeader(buffer, getTypeAsString(method.getGenericReturnType()), method, paramClasses, extraParamClasses, false, SyncMethodHandler.class.getSimpleName());
        generateTry(buffer);
        buffer.append("        if ( handler instanceof ").append(SyncProgressMethodHandler.class.getSimpleName()).append(" ) {\n");

        generateMethodWithWorker(buffer, method, returnedTypeAsString, paramClasses, false);

        buffer.append("        } else {\n");
        buffer.append("            ");
        generateReturn(buffer, returnedTypeAsString);

        generateCallMethod(buffer, method, paramClasses.size(), extraParamClasses.size(), true, false, requestType);
        buffer.append(";\n");
        buffer.append("        }\n");
        generateCatch(buffer, method);
        buffer.append("    }\n\n");

        generateMethodHeader(buffer, "String", method, paramClasses, extraParamClasses, true, AsyncMethodHandler.class.getSimpleName());
        generateTry(buffer);
        buffer.append("        if ( handler instanceof ").append(AsyncProgressMethodHandler.class.getSimpleName()).append(" ) {\n");

        generateMethodWithWorker(buffer, method, "String", paramClasses, true);

        buffer.append("        } else {\n            ");
        buffer.append("return ");
        generateCallMethod(buffer, method, paramClasses.size(), extraParamClasses.size(), true, true, requestType);
        buffer.append(";\n");
        buffer.append("        }\n");
        generateCatch(buffer, method);
        buffer.append("    }\n\n");

    }

    private static void generateTry(StringBuffer buffer) {
        buffer.append("        try {\n");
    }

    /**
     * The template is reread on each call. Each declared exception type adds lines that rethrow a
     * matching e.getCause() cast to that type, so declared exceptions reach the caller unwrapped.
     * With none declared, the placeholder is replaced by nothing.
     */
    private static void generateCatch(StringBuffer buffer, Method method) throws Exception {
        InputStream stream = GeneratorUtils.class.getResourceAsStream(CATCH_TEMPLATE);
        String catchTemplate = loadInputStreamToString(stream);
        StringBuilder sb = new StringBuilder();
        for (Class<?> exception : method.getExceptionTypes()) {
            sb.append("            if (e.getCause() instanceof " + exception.getName()+")\n");
            sb.append("                throw ("+exception.getName()+") e.getCause();\n");
        }
        buffer.append(catchTemplate.replace("$DECLARED_EXCEPTIONS", sb));
    }

    /**
     * Copies the whole stream in 4096-byte chunks and decodes the bytes as UTF-8.
     */
    private static String loadInputStreamToString(InputStream stream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GateUtils.inputStreamToOutputStream(stream, bos, 4096);
        return new String(bos.toByteArray(), "UTF-8");
    }

    /**
     * Used when no stream or progress annotation is present: the sync method has no handler
     * parameter and passes null, while the Async variant adds a final AsyncHandler and returns
     * callMethodAsync's String.
     */
    public static void generateNormalMethod(StringBuffer buffer, Method method, String returnedTypeAsString, List<String> paramClasses, List<String> extraParamClasses, int requestType) throws Exception {
        generateMethodHeader(buffer, returnedTypeAsString, method, paramClasses, extraParamClasses, false, null);
        generateTry(buffer);
        buffer.append("            ");
        generateReturn(buffer, returnedTypeAsString);
        generateCallMethod(buffer, method, paramClasses.size(), extraParamClasses.size(), false, false, requestType);
        buffer.append(";\n");
        generateCatch(buffer, method);
        buffer.append("    }\n\n");


        generateMethodHeader(buffer, "String", method, paramClasses, extraParamClasses, true, AsyncHandler.class.getSimpleName());
        generateTry(buffer);
        buffer.append("            return ");
        generateCallMethod(buffer, method, paramClasses.size(), extraParamClasses.size(),  true, true, requestType);
        buffer.append(";\n");
        generateCatch(buffer, method);
        buffer.append("    }\n\n");
    }

    /**
     * Regular and extra parameters share one numbering, so [String, int] plus one extra type with
     * handler H gives name( String param0, int param1, X param2, final H handler ), where
     * generateExceptions writes the closing parenthesis.
     */
    public static void generateMethodHeader(StringBuffer buffer, String returnTypeAsString, Method method,
                                            List<String> paramClasses, List<String> extraParamClasses, boolean async,
                                            String handlerClass) {
        List<String> finalParamClasses = new ArrayList<String>(paramClasses);
        finalParamClasses.addAll(extraParamClasses);

        buffer.append("    public ");
        buffer.append(returnTypeAsString);
        buffer.append(" ");
        buffer.append(method.getName());
        if (async) {
            buffer.append("Async");
        }
        buffer.append("( ");
        for (int i = 0; i < finalParamClasses.size(); i++) {
            buffer.append(finalParamClasses.get(i));
            buffer.append(" ");
            buffer.append("param").append(i);
            if (i != finalParamClasses.size() - 1) {
                buffer.append(", ");
            }
        }
        if (handlerClass != null) {
            // The comma is decided by all written parameters, regular and extra together.
            if (finalParamClasses.size() > 0)
                buffer.append(", ");
            buffer.append("final ").append(handlerClass).append(" handler");
        }
        generateExceptions(buffer, method);

        buffer.append(" { \n");
    }

    /**
     * True when any of StreamSending, StreamReceiving or HandleProgress is present; such methods
     * get the handler-taking variants.
     */
    public static boolean needMethodHandler(Method method) {
        return method.getAnnotation(StreamSending.class) != null ||
                method.getAnnotation(StreamReceiving.class) != null ||
                method.getAnnotation(HandleProgress.class) != null;
    }

    /**
     * Exact name matches only: (String, java.io.InputStream, ServiceCallMethodHandler) gives
     * [String], but subclasses of the stream types stay in the list.
     */
    public static List<String> resolveParameters(Method method) {
        Type[] paramTypes = method.getGenericParameterTypes();
        List<String> ret = new ArrayList<String>();
        for (Type type : paramTypes) {
            String typeAsString = getTypeAsString(type);
            if (!typeAsString.equals(ServiceCallMethodHandler.class.getName()) &&
                    !typeAsString.equals("java.io.InputStream") &&
                    !typeAsString.equals("java.io.OutputStream")) {
                ret.add(typeAsString);
            }
        }
        return ret;
    }
    /**
     * Same as resolveParameters except that stream parameters are kept and only
     * ServiceCallMethodHandler is removed.
     */
    public static List<String> resolveParametersProgress(Method method) {
        Type[] paramTypes = method.getGenericParameterTypes();
        List<String> ret = new ArrayList<String>();
        for (Type type : paramTypes) {
            String typeAsString = getTypeAsString(type);
            if (!typeAsString.equals(ServiceCallMethodHandler.class.getName()) ) {
                ret.add(typeAsString);
            }
        }        
        return ret;
    }


    /**
     * Writes callMethod(new MethodCalling(...), extras array, flags, handler or null). Regular
     * arguments are param0 up to param(size-1), and the extras continue from offset.
     */
    public static void generateCallMethod(StringBuffer buffer, Method method, int size, int extraSize, boolean handler,
                                          boolean async, int requestType) {
        int offset = size;
        // request type 2: the last parameter is passed among the extra objects
        if (requestType == 2) {
            // With requestType 2, size 3 and extraSize 1, size and offset become 2 and extraSize
            // 2, so MethodCalling gets param0, param1 and the extras array holds param2, param3.
            size--;
            offset--;
            extraSize++;
        }
        buffer.append("callMethod");
        if (async) {
            buffer.append("Async");
        }
        buffer.append("(\n                        ");
        generateMethodCalling(buffer, method, size, requestType);
        buffer.append(",\n                        ");
        generateObjectsParams(buffer, offset, extraSize);
        buffer.append(",\n                        ");
        generateProgressSwitchers(buffer, method);
        buffer.append(",\n                        ");
        if (handler) {
            buffer.append("handler");
        } else {
            buffer.append("null");
        }
        buffer.append(")");
    }

    /**
     * Worker-path form of generateCallMethod: the arguments come from the objects local written by
     * generateMethodWithWorker, and no extras array is passed.
     */
    public static void generateCallMethodWithWorker(StringBuffer buffer, Method method, int size, boolean handler, boolean async) {
        buffer.append("callMethod");
        if (async) {
            buffer.append("Async");
        }
        buffer.append("(\n                        ");
        generateMethodCallingWithWorker(buffer, method, size);
        buffer.append(",\n                        ");
        generateProgressSwitchers(buffer, method);
        buffer.append(",\n                        ");
        if (handler) {
            buffer.append("handler");
        } else {
            buffer.append("null");
        }
        buffer.append(")");
    }

    /**
     * nameOfInstance is referenced unqualified, so it must resolve in the generated class.
     */
    public static void generateMethodCalling(StringBuffer buffer, Method method, int size, int requestType) {
        buffer.append("new MethodCalling(nameOfInstance, \"" + method.getName() + "\", ");
        generateObjectsParams(buffer, 0, size);
        buffer.append(",");
        buffer.append(requestType);
        buffer.append(")");
    }

    /**
     * Refers to the objects array declared by generateMethodWithWorker, so the output is valid
     * only inside that body.
     */
    public static void generateMethodCallingWithWorker(StringBuffer buffer, Method method, int size) {
        buffer.append("new MethodCalling(nameOfInstance, \"" + method.getName() + "\", objects )");
    }

    /**
     * The flags come in the order sending, receiving, progress; for example, a method with only
     * HandleProgress gives new ProgressSwitchers(false, false, true).
     */
    public static void generateProgressSwitchers(StringBuffer buffer, Method method) {
        buffer.append("new ProgressSwitchers(");
        if (method.getAnnotation(StreamSending.class) != null) {
            buffer.append("true");
        } else {
            buffer.append("false");
        }
        if (method.getAnnotation(StreamReceiving.class) != null) {
            buffer.append(", true");
        } else {
            buffer.append(", false");
        }
        if (method.getAnnotation(HandleProgress.class) != null) {
            buffer.append(", true");
        } else {
            buffer.append(", false");
        }
        buffer.append(")");
    }

    /**
     * Writes the same three flags as a comma-led tail ending in , this ); so it continues an
     * argument list the caller already opened.
     */
    public static void generateEndOfCallMethodWithThis(StringBuffer buffer, Method method) {
        if (method.getAnnotation(StreamSending.class) != null) {
            buffer.append(", true");
        } else {
            buffer.append(", false");
        }
        if (method.getAnnotation(StreamReceiving.class) != null) {
            buffer.append(", true");
        } else {
            buffer.append(", false");
        }
        if (method.getAnnotation(HandleProgress.class) != null) {
            buffer.append(", true");
        } else {
            buffer.append(", false");
        }
        buffer.append(", this");
        buffer.append(" );\n");
    }

    /**
     * Offset 2 with size 2 gives new Object[] { param2, param3 }, and size 0 gives an empty array
     * literal.
     */
    public static void generateObjectsParams(StringBuffer buffer, int offset, int size) {
        buffer.append(" new Object[] { ");
        for (int i = 0; i < size; i++) {
            buffer.append("param").append(i + offset);
            if (i != size - 1) {
                buffer.append(", ");
            }
        }
        buffer.append(" }");
    }

    /**
     * Primitive types are cast to their wrapper, so int gives return (Integer) and the value is
     * then unboxed. Other types are cast to their own spelling, and void writes nothing, leaving
     * the following call as a plain statement.
     */
    public static void generateReturn(StringBuffer buffer, String returnedTypeAsString) {
        if (!returnedTypeAsString.equals("void")) {
            Map<String, String> returnPrefixes = new HashMap<String, String>();
            returnPrefixes.put("void", "");
            returnPrefixes.put("boolean", "return (Boolean)");
            returnPrefixes.put("byte", "return (Byte)");
            returnPrefixes.put("char", "return (Character)");
            returnPrefixes.put("short", "return (Short)");
            returnPrefixes.put("int", "return (Integer)");
            returnPrefixes.put("long", "return (Long)");
            returnPrefixes.put("float", "return (Float)");
            returnPrefixes.put("double", "return (Double)");

            if (returnPrefixes.containsKey(returnedTypeAsString)) {
                buffer.append(returnPrefixes.get(returnedTypeAsString));
            } else {
                buffer.append("return (");
                buffer.append(returnedTypeAsString);
                buffer.append(")");
            }
            buffer.append(" ");
        }
    }

    /**
     * Always writes the ) that closes the parameter list, followed by a throws clause only when
     * the method declares exceptions.
     */
    public static void generateExceptions(StringBuffer buffer, Method method) {
        List<String> exceptionList = new ArrayList<String>();
        Class<?>[] originalMethodExceptions = method.getExceptionTypes();
        for (Class exceptionType : originalMethodExceptions) {
            exceptionList.add(exceptionType.getName());
        }
        
        buffer.append(" ) ");
        if ( exceptionList.size() > 0 ) {
            buffer.append("throws ");
        }

        for (int j = 0; j < exceptionList.size(); j++) {
            String e = exceptionList.get(j);
            if (j > 0) {
                buffer.append(", ");
            }
            buffer.append(e);
        }
    }

    public static String getTypeAsString(Type returnedType) {
        String returnedTypeAsString = returnedType.toString();
        returnedTypeAsString = returnedTypeAsString.replaceFirst("^class ", "");
        returnedTypeAsString = returnedTypeAsString.replaceFirst("^interface ", "");

        Map<String, String> signatureToType = new HashMap<String, String>();
        // These array types are mapped from their binary names; other array classes take their
        // canonical source name below.
        signatureToType.put("[Ljava.lang.String;", "String[]");
        signatureToType.put("[[B", "byte[][]");
        signatureToType.put("[B", "byte[]");
        if (signatureToType.containsKey(returnedTypeAsString)) {
            returnedTypeAsString = signatureToType.get(returnedTypeAsString);
        } else if (returnedType instanceof Class && ((Class<?>) returnedType).isArray()
                && ((Class<?>) returnedType).getCanonicalName() != null) {
            returnedTypeAsString = ((Class<?>) returnedType).getCanonicalName();
        }
        returnedTypeAsString = returnedTypeAsString.replace('$', '.');
        if (returnedTypeAsString.startsWith("java.lang.")) {
            returnedTypeAsString = returnedTypeAsString.substring("java.lang.".length());
        }
        return returnedTypeAsString;
    }
}
