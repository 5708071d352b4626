package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Stand-in for a permission library type known only by this obfuscated name (no package has it):
 * the rationale shown before permissions the user has refused once are asked again. It goes on
 * with executor.b() or gives up with executor.c().
 */
public interface f_2<T> {

    void a(Context context, T data, g executor);
}
