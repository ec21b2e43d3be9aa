package talvator.datasync;

import com.galdetix.coremap.concurrent.NamedThreadFactory;

/**
 * Named thread factory with lowered thread priority
 */
public class LowPriorityThreadFactory extends NamedThreadFactory {

    public LowPriorityThreadFactory(String name) {
        super(name);
    }

    @Override
    public Thread newThread(Runnable r) {
        // Retrieve thread and update its priority
        Thread thr = super.newThread(r);
        // Minimum priority is applied to every thread this factory creates, on top of the name
        // given by the parent factory.
        thr.setPriority(Thread.MIN_PRIORITY);
        return thr;
    }
}
