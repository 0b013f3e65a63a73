/*
 * Bundles one subscribeOn scheduler and one observeOn scheduler behind the five RxJava transformer
 * interfaces. A single instance can therefore be passed to compose on a Completable, Flowable,
 * Maybe, Observable or Single. Concrete subclasses choose the pair of schedulers.
 */
package melrelor.rx

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import org.reactivestreams.Publisher as FlowableResult

/**
 * Moves any Rx stream onto the given subscribe and observe schedulers.
 */
abstract class SchedulerTransformer<T> : CompletableTransformer, FlowableTransformer<T, T>, MaybeTransformer<T, T>, ObservableTransformer<T, T>, SingleTransformer<T, T> {

    private val subscribeOnScheduler: Scheduler
    private val observeOnScheduler: Scheduler

    /**
     * The constructor is protected, so a subclass must fix both schedulers, and they cannot change
     * afterwards.
     */
    protected constructor(subscribeOnScheduler: Scheduler,
                          observeOnScheduler: Scheduler) {
        this.subscribeOnScheduler = subscribeOnScheduler
        this.observeOnScheduler = observeOnScheduler
    }

    override fun apply(upstream: Completable): CompletableSource {
        // subscribeOn sets the thread on which the upstream subscription and its work start.
        // observeOn then hands every signal to the observe scheduler, so downstream callbacks run
        // there. T is unused for Completable.
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)
    }

    /**
     * Publisher is imported under the alias FlowableResult, which is why this overload's return
     * type reads differently.
     */
    override fun apply(upstream: Flowable<T>): FlowableResult<T> {
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Maybe<T>): MaybeSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)
    }
}
