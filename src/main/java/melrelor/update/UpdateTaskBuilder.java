package melrelor.update;

import com.jalnelix.wdupdate.lib.update.UpdateResponse;

import java.util.Observer;

import melrelor.download.DownloadSource;

/**
 * Builds one update download: what to fetch (an update response or a plain url), whether the user
 * started it, the strategy that follows its progress and the handler that runs it.
 */
public class UpdateTaskBuilder {
    private final UpdateResponse response;
    private final DownloadSource source;
    private boolean manual;
    private Observer strategy;
    private Handler handler;

    private UpdateTaskBuilder(UpdateResponse response, DownloadSource source) {
        this.response = response;
        this.source = source;
    }

    public static UpdateTaskBuilder with(UpdateResponse response) {
        return new UpdateTaskBuilder(response, null);
    }

    public static UpdateTaskBuilder with(DownloadSource source) {
        return new UpdateTaskBuilder(null, source);
    }

    public UpdateTaskBuilder manual(boolean manual) {
        this.manual = manual;
        return this;
    }

    public UpdateTaskBuilder strategy(Observer strategy) {
        this.strategy = strategy;
        return this;
    }

    public UpdateTaskBuilder handler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public UpdateTask build() {
        if (handler == null) {
            throw new IllegalStateException("an update task needs a handler");
        }
        return new UpdateTask(this);
    }

    /**
     * Runs a built task.
     */
    public interface Handler {
        void handle(UpdateTask task);
    }

    public static class UpdateTask {
        public final UpdateResponse response;
        public final DownloadSource source;
        public final boolean manual;
        public final Observer strategy;
        private final Handler handler;

        UpdateTask(UpdateTaskBuilder builder) {
            this.response = builder.response;
            this.source = builder.source;
            this.manual = builder.manual;
            this.strategy = builder.strategy;
            this.handler = builder.handler;
        }

        public void start() {
            handler.handle(this);
        }
    }
}
