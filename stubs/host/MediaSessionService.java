/*
 * Stand-in for Android's media session service, which Robolectric leaves as an empty proxy. The
 * host installs it on the application's MediaSessionManager before VocaAudio is created. Like the
 * system, it hands a controller's play, pause, next and previous to the session's callback; every
 * other call does nothing. See README.
 */
package host;

import android.content.Context;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Process;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.BiFunction;

public final class MediaSessionService {
    public static void install(Context context) throws ReflectiveOperationException {
        Field service = MediaSessionManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        service.set(context.getSystemService(MediaSessionManager.class), proxy(ISessionManager.class,
                (method, args) -> method.getName().equals("createSession") ? session((ISessionCallback) args[1]) : null));
    }

    private static ISession session(ISessionCallback callback) {
        ISessionController controller = proxy(ISessionController.class, (method, args) -> {
            try {
                switch (method.getName()) {
                    case "play": callback.onPlay((String) args[0], Process.myPid(), Process.myUid()); break;
                    case "pause": callback.onPause((String) args[0], Process.myPid(), Process.myUid()); break;
                    case "next": callback.onNext((String) args[0], Process.myPid(), Process.myUid()); break;
                    case "previous": callback.onPrevious((String) args[0], Process.myPid(), Process.myUid()); break;
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return null;
        });
        return proxy(ISession.class, (method, args) -> method.getName().equals("getController") ? controller : null);
    }

    /** An interface whose calls go to the handler; what it leaves null answers as nothing does. */
    private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> handler) {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(binder, args);
            if (method.getName().equals("asBinder")) return binder;
            Object result = handler.apply(method, args == null ? new Object[0] : args);
            if (result != null || !method.getReturnType().isPrimitive()) return result;
            if (method.getReturnType() == boolean.class) return false;
            if (method.getReturnType() == void.class) return null;
            return method.getReturnType() == long.class ? (Object) 0L : (Object) 0;
        }));
    }
}
