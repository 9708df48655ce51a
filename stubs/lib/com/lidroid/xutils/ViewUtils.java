// Stand-in for xUtils 2's ViewUtils: applies @ContentView, @ViewInject and @OnClick by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    /** Sets the activity's @ContentView layout, then binds its fields and clicks. */
    public static void inject(Activity pActivity) {
        // Both this search and the binding below walk up the superclasses to the first android or
        // java class, whereas xUtils 2 reads the annotations only from the handler's own class.
        for (Class<?> vType = pActivity.getClass(); isOwnClass(vType); vType = vType.getSuperclass()) {
            ContentView vContent = vType.getAnnotation(ContentView.class);
            if (vContent != null) {
                pActivity.setContentView(vContent.value());
                break;
            }
        }
        inject(pActivity, pActivity.getWindow().getDecorView());
    }

    private static boolean isOwnClass(Class<?> pType) {
        String vName = pType.getName();
        return !vName.startsWith("android.") && !vName.startsWith("java.");
    }

    /** Binds the handler's fields and clicks to the views under pRoot (e.g. a fragment's layout). */
    public static void inject(final Object pHandler, View pRoot) {
        for (Class<?> vType = pHandler.getClass(); isOwnClass(vType); vType = vType.getSuperclass()) {
            for (Field vField : vType.getDeclaredFields()) {
                ViewInject vInject = vField.getAnnotation(ViewInject.class);
                if (vInject == null) {
                    continue;
                }
                View vView = pRoot.findViewById(vInject.value());
                if (vView == null) {
                    continue;
                }
                try {
                    vField.setAccessible(true);
                    // A field whose type cannot hold the found view makes set throw and ends the
                    // injection, whereas xUtils 2 catches and logs such a failure for each field
                    // and goes on.
                    vField.set(pHandler, vView);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method vMethod : vType.getDeclaredMethods()) {
                OnClick vClick = vMethod.getAnnotation(OnClick.class);
                if (vClick == null) {
                    continue;
                }
                vMethod.setAccessible(true);
                View.OnClickListener vListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            vMethod.invoke(pHandler, v);
                        } catch (InvocationTargetException e) {
                            Throwable vCause = e.getCause();
                            throw vCause instanceof RuntimeException ? (RuntimeException) vCause
                                    : new RuntimeException(vCause);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                };
                for (int vId : vClick.value()) {
                    View vView = pRoot.findViewById(vId);
                    if (vView != null) {
                        vView.setOnClickListener(vListener);
                    }
                }
            }
        }
    }
}
