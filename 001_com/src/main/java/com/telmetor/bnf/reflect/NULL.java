package com.telmetor.bnf.reflect;

/**
 * 空类
 */
public class NULL {
}
