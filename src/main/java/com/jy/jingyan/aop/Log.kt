package com.jy.jingyan.aop

/**
 * Marks a method whose calls are logged.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
annotation class Log
