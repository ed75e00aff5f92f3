// Stand-in for the capture SDK's action manager (de.valvono): a stack of handlers; each state goes to the top one.
package de.valvono.actionhandler;

import android.os.Handler;
import android.os.Looper;

import de.valvono.singleton.DSLogic;

import java.util.ArrayDeque;
import java.util.Deque;

public final class DSActionManager {

    private static final Deque<DSActionHandlerDefaultImpl> HANDLERS = new ArrayDeque<>();
    private static final DSActionHandlerDefaultImpl DEFAULT_HANDLER = new DSActionHandlerDefaultImpl();

    private DSActionManager() {
    }

    public static synchronized void registerActionHandler(DSActionHandlerDefaultImpl handler) {
        HANDLERS.push(handler);
    }

    public static synchronized void popActionHandler() {
        HANDLERS.poll();
    }

    /** Runs the top handler for the state at once on the main thread; from other threads it is posted there. */
    public static void createActionForState(final DSActionState state) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> createActionForState(state));
            return;
        }
        DSActionHandlerDefaultImpl handler;
        synchronized (DSActionManager.class) {
            handler = HANDLERS.isEmpty() ? DEFAULT_HANDLER : HANDLERS.peek();
        }
        handler.executeActionForState(state, DSLogic.getInstance().getCurrentFragment());
    }
}
