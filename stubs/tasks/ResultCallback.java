// Stand-in for Play services' TaskCompletionSource: completes its task once, with a result or an exception.
package tasks;

public class ResultCallback {
    public final Task task = new Task();

    public void setResult(Object result) {
        task.complete(result, null);
    }

    public static final class Task {
        public Object result;
        public Exception exception;
        public boolean complete;

        public void setException(Exception e) {
            complete(null, e);
        }

        /**
         * Completion notifies nobody; a Play services Task runs its completion listeners.
         */
        synchronized void complete(Object result, Exception e) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.result = result;
            this.exception = e;
            complete = true;
        }
    }
}
