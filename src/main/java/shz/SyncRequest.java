/*
 * Hands one result from a responder thread to a waiting thread: waitFor blocks on a one-shot latch
 * until reach supplies the value or the timeout passes, and an atomic state decides which of the
 * two wins.
 */
package shz;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求等待future,请求-响应挂起请求用来获取结果的future
 *
 * @param <T> 结果类型
 */
public final class SyncRequest<T> {

    private volatile T response;

    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * 0 means new, 1 a waiter is blocked, 2 settled by reach or by timeout; only the first move to
     * 2 takes effect.
     */
    private final AtomicInteger state = new AtomicInteger();

    private SyncRequest() {
    }

    /**
     * @param <T> 响应结果类型
     * @return 实例
     */
    public static <T> SyncRequest<T> of() {
        return new SyncRequest<>();
    }

    /**
     * 同步等待接口
     *
     * @param timeout - 等待时长
     * @param unit    - 时长单位
     * @return 请求结果
     * @throws TimeoutException - 超时后，会抛出超时异常
     */
    public T waitFor(long timeout, TimeUnit unit) throws TimeoutException {
        state.compareAndSet(0, 1);
        try {
            if (timeout <= 0) {
                latch.await();
            } else {
                latch.await(timeout, unit);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            if (state.get() == 1) {
                throw new RuntimeException(e);
            }
        }
        // A state still at 1 after waking means reach never ran, so this settles the request and
        // later reach calls return false.
        if (state.compareAndSet(1, 2)) {
            throw new TimeoutException();
        }
        // reach may have set state 2 but not yet counted down; this waits for the latch so its
        // response is visible.
        while (latch.getCount() != 0) {
            try {
                latch.await(500, TimeUnit.MICROSECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return response;
    }

    /**
     * 请求的结束回调
     *
     * @param response - 请求的相应结果
     * @return 是否成功设置结果
     */
    public boolean reach(T response) {
        if (state.compareAndSet(0, 2) || state.compareAndSet(1, 2)) {
            this.response = response;
            latch.countDown();
            return true;
        } else {
            return false;
        }
    }
}
