/*
 * Runs a restartable consumer loop on one daemon thread. execute starts run on the executor only
 * while stopped. run calls consumer while acceptable holds, pausing sleepMillis between items,
 * then asks stoppable whether to end. If it continues, it parks on finish, then pauses on delay,
 * and polls again. awaken signals whichever condition the loop is waiting on, chosen by the wait
 * flag, and stop ends the loop. Every await happens under the single lock, which the three
 * conditions share.
 */
package shz;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 多线程"生产者-消费者"模型基类 持续处理器<br>
 * {@link #run}与{@link #execute}不为并发
 * 重写{@link #acceptable},{@link #consumer}实现消费者<br>
 * 重写{@link #stoppable},{@link #finishMillis},{@link #delayMillis}监控轮询停止
 *
 */
public abstract class PerpetualExecutor<T> {
	private final Executor executor;
	private final Lock lock;
	private final Condition finish;
	private final Condition sleep;
	private final Condition delay;
	/**
	 * Starts true so that the first execute call launches the loop.
	 */
	private volatile boolean stop = true;
	/**
	 * True only while run is parked in the finish/delay phase; awaken reads it to choose which
	 * condition to signal.
	 */
	private volatile boolean wait;

	public PerpetualExecutor(String name) {
		// A single worker with a work queue of capacity 1, so at most one run loop executes at a
		// time.
		executor = ThreadHelp.getExecutor(ThreadHelp.TPConfig.of(name).tpType(ThreadHelp.TPType.SINGLE_THREAD_EXECUTOR)
				.daemon(true).workQueue(new LinkedBlockingQueue<>(1)));
		lock = new ReentrantLock();
		finish = lock.newCondition();
		sleep = lock.newCondition();
		delay = lock.newCondition();
	}

	/**
	 * 是否可接受
	 * 
	 * @param t
	 * @return
	 */
	protected boolean acceptable(T t) {
		return true;
	}

	/**
	 * 消费
	 * 
	 * @param t
	 */
	protected abstract void consumer(T t);

	/**
	 * 每次轮询结束后休眠毫秒
	 * 
	 * @param t
	 * @return
	 */
	protected long sleepMillis(T t) {
		return 50;
	}

	/**
	 * 当前是否为发车完成<br>
	 * 发车是指不能在继续轮询消费
	 * 
	 * @param t
	 * @return
	 */
	protected boolean stoppable(T t) {
		return false;
	}

	/**
	 * 发车完成状态下最大接受{@link #execute(T)}等待毫秒数
	 * 
	 * @param t
	 * @return
	 */
	protected long finishMillis(T t) {
		return 0;
	}

	/**
	 * 车站延迟毫秒<br>
	 * 每次轮询耗尽，检查结束后延迟时间
	 * 
	 * @param t
	 * @return
	 */
	protected long delayMillis(T t) {
		return 500;
	}

	/**
	 * 打印运行时异常ERROR
	 * 
	 * @param cause
	 */
	protected void log(Throwable cause) {
		cause.printStackTrace();
	}

	private void run(T t) {
		while (!stop) {
			lock.lock();
			try {
				// Drains items while acceptable returns true; the first false leaves the inner
				// loop to decide between stopping and parking.
				while (!stop) {
					if (acceptable(t)) {
						consumer(t);
						try {
							// await releases the lock, so awaken can signal sleep to cut this
							// pause short; 0 or less skips the pause.
							long time = sleepMillis(t);
							if (time > 0)
								sleep.await(time, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e) {
							log(e);
						}
					} else
						break;
				}
				if (!stop) {
					// stoppable is consulted only after acceptable turned false, never between
					// items.
					if (stoppable(t)) stop = true;
				}
				try {
					if (!stop) {
						wait = true;
						long time = finishMillis(t);
						// With the default finishMillis of 0 the loop parks until it is signalled;
						// for example, 2000 would resume after at most two seconds without any
						// signal.
						if (time > 0)
							finish.await(time, TimeUnit.MILLISECONDS);
						else
							finish.await();
						time = delayMillis(t);
						if (time > 0)
							delay.await(time, TimeUnit.MILLISECONDS);
					}
				} catch (InterruptedException e) {
					log(e);
				} finally {
					// Cleared even when interrupted, so a later awaken signals sleep instead of
					// finish.
					wait = false;
				}
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * 提交{@link #consumer}
	 * 
	 * @param t
	 */
	public final void execute(T t) {
		// The unlocked read of the volatile stop skips the lock while running; the recheck under
		// the lock lets only one caller flip stop and submit run.
		if (executor != null && stop)
			try {
				lock.lock();
				if (!stop) return;
				stop = false;
				// The same t is passed to every hook for the lifetime of this run.
				executor.execute(() -> run(t));
			} finally {
				lock.unlock();
			}
	}

	/**
	 * 发送车辆启动信号
	 */
	private void awaken() {
		try {
			lock.lock();
			if (wait)
				finish.signal();
			else
				sleep.signal();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * {@link #execute(T)}和{@link #awaken}的便捷方法
	 * 
	 * @param t
	 */
	public final void awaken(T t) {
		execute(t);
		awaken();
	}

	/**
	 * 是否停止
	 * 
	 * @return
	 */
	public final boolean isStop() {
		return stop;
	}

	/**
	 * 强制停止消费者，不处理剩余生产者产品
	 */
	public synchronized void stop() {
		if (!stop) {
			// Uses the object monitor, not lock; a loop parked on finish is woken so it can see
			// the flag and exit.
			stop = true;
			if (wait)
				awaken();
		}
	}
}
