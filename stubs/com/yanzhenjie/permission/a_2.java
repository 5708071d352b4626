package com.yanzhenjie.permission;

/**
 * Stand-in for a permission library type known only by this obfuscated name (no package has it):
 * the action run with the outcome of a request, told the permissions concerned.
 */
public interface a_2<T> {

    void a(T data);
}
