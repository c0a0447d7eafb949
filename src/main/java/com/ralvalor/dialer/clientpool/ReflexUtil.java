/*
 * Reflection and logging helpers for the client pool: one builds an object from a class name and
 * constructor signature, the other prints a Thrift failure's stack trace.
 */
package com.ralvalor.dialer.clientpool;

import com.ralvalor.dialer.common.Constants;
import com.ralvalor.dialer.common.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflexUtil {

    private static Logger logger = LoggerFactory.getLogger(ReflexUtil.class);

    /**
     * Looks up a public constructor whose parameter types match exactly and invokes it with
     * params. Any listed reflection failure is logged under LOG_INDEX_INIT and yields null.
     * Because of the unchecked cast, a class of the wrong type surfaces as a ClassCastException at
     * the caller's assignment, not here.
     */
    public static <T> T newInstance(String className, Class<?>[] parameterTypes, Object... params) {
        T instance = null;
        String logFlag = "ReflexUtil.newInstance";
        try {
            @SuppressWarnings("unchecked")
            Class<T> clazz = (Class<T>)Class.forName(className);
            Constructor<T> constructor = clazz.getConstructor(parameterTypes);
            instance = constructor.newInstance(params);
        } catch (ClassNotFoundException | InstantiationException
                | IllegalAccessException | NoSuchMethodException
                | SecurityException | IllegalArgumentException
                | InvocationTargetException e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:\n{}", Constants.LOG_INDEX_INIT, logFlag, Utils.getStackTrace(e));
        }
        return instance;
    }

    public static void printThriftError(long logIndex, Throwable cause){
        String logFlag = "ReflexUtil.printThriftError";
        // A null cause logs nothing.
        if (cause != null){
            logger.warn("[lid:{}][{}]<< Thrift exception:{}", logIndex, logFlag, Utils.getStackTrace(cause));
        }
    }

}
