// Stand-in for the data store's (shrunk) actor completion lambda: tells the owner, then closes the actor's queue.
package datastore;

import bst.plugin.BstPluginHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.channels.SendChannel;

public final class ActorCompletion implements Function1<Throwable, Unit> {
    private final Function1<Throwable, Unit> onComplete;
    private final BstPluginHelper actor;

    /** kind 2 is this lambda; the shrunk class merged others. */
    public ActorCompletion(Function1<Throwable, Unit> onComplete, BstPluginHelper actor, int kind) {
        this.onComplete = onComplete;
        this.actor = actor;
    }

    @Override
    public Unit invoke(Throwable cause) {
        onComplete.invoke(cause);
        ((SendChannel<?>) actor.third).close(cause);
        return Unit.INSTANCE;
    }
}
