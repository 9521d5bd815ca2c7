package com.melnetor.selfie.route;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts activities by route key. build(key) asks each module's provider for the class name; the
 * returned Route gathers extras, flags, data and type and then starts the activity or hands out
 * the intent. A key no provider knows, or a target that is not installed, is logged and skipped.
 */
public class Router {
    private static final String TAG = "Router";
    private static final String[] MODULES = {"app", "challenge", "editor", "gallery"};
    private static final Router INSTANCE = new Router();

    private final List<IProvider> mProviders = new ArrayList<>();

    /** Each module's key table is the generated class com.melnetor.router.SelfieAnnotationRoute$Builder$<module>. */
    private Router() {
        for (String module : MODULES) {
            try {
                mProviders.add((IProvider) Class.forName("com.melnetor.router.SelfieAnnotationRoute$Builder$" + module)
                        .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "no route table for module " + module, e);
            }
        }
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public Route build(String key) {
        for (IProvider provider : mProviders) {
            String className = provider.build(key);
            if (className != null) {
                return new Route(key, className);
            }
        }
        Log.w(TAG, "no route for key " + key);
        return new Route(key, null);
    }

    public static class Route {
        private final String mKey;
        private final String mClassName;
        private final Intent mIntent = new Intent();
        private Uri mData;
        private String mType;

        Route(String key, String className) {
            mKey = key;
            mClassName = className;
        }

        public Route putExtra(String name, int value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public Route putExtra(String name, boolean value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public Route putExtra(String name, String value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public Route putStringArrayListExtra(String name, ArrayList<String> value) {
            mIntent.putStringArrayListExtra(name, value);
            return this;
        }

        /** Copies the extras of src only; its component, action, data and flags are not taken. */
        public Route putExtras(Intent src) {
            mIntent.putExtras(src);
            return this;
        }

        public Route addFlags(int flags) {
            mIntent.addFlags(flags);
            return this;
        }

        /** Kept apart from the type so that setData and setType in either order keep both. */
        public Route setData(Uri data) {
            mData = data;
            return this;
        }

        public Route setType(String type) {
            mType = type;
            return this;
        }

        /** The intent for the target, with its component; without one when the key is unknown. */
        public Intent getIntent(Context context) {
            Intent intent = new Intent(mIntent);
            if (mClassName != null) {
                intent.setClassName(context, mClassName);
            }
            intent.setDataAndType(mData, mType);
            return intent;
        }

        /** Outside an activity there is no task to join, so the target gets a new one. */
        public void exec(Context context) {
            Intent intent = getIntent(context);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            start(context, intent, -1);
        }

        /** A result cannot come back across tasks, so FLAG_ACTIVITY_NEW_TASK is taken off here. */
        public void exec(android.app.Activity activity, int requestCode) {
            Intent intent = getIntent(activity);
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            start(activity, intent, requestCode);
        }

        private void start(Context context, Intent intent, int requestCode) {
            if (mClassName == null) {
                Log.w(TAG, "not started, unknown key " + mKey);
                return;
            }
            try {
                if (requestCode >= 0) {
                    ((android.app.Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no activity " + mClassName + " for key " + mKey, e);
            }
        }
    }
}
