/*
 * Fills in missing video playback urls for feed cards. pickUpVideoIds collects the ids of
 * frontType 61 cards whose url is empty and whose video is neither in auditing nor failed audit.
 * fetchVideoUrls splits the ids into groups of at most batchSize, sends one blocking
 * BatchVideoRequest per group on an IO thread, and hands the successful (id, url) pairs to the
 * callback on the main thread. mergeVideoUrls writes such pairs back into the cards' content by
 * matching video id.
 */
package com.jalnelix.android.wdb.follow.util;

import android.util.Log;
import android.util.Pair;

import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.BatchVideoResult;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.follow.request.BatchVideoRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import melrelor.feedapi.RequestExecutor;

public class VideoIdBatchUtil {
  /**
   * Maximum number of ids sent in one request.
   */
  private static final int batchSize = 5;

  public interface VideoUrlCallback {
    void onResult(List<Pair<String, String>> video);
  }

  /**
   * Does nothing when there are no ids or no callback. Otherwise the callback runs on the main
   * thread once per batch that returns a result, with the (id, url) pairs from that batch.
   */
  public static void fetchVideoUrls(final List<String> ids, final VideoUrlCallback callback) {
    if (FollowCommonUtil.isCollectionEmpty(ids) || FollowCommonUtil.isNull(callback)) {
      return;
    }
    // subscribeOn puts both the batching and the blocking requests on an IO scheduler, and
    // observeOn moves only the callback back to the main thread.
    Observable.create(new ObservableOnSubscribe<List<String>>() {
      @Override
      public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
        // The batches are subList views over the caller's list, not copies.
        List<String> emittedList = ids;
        // the remaining list is re-sliced each round, so every batch starts at index 0
        int startIndex = 0;
        while (emittedList.size() > batchSize) {
          // With 12 ids, the loop emits [0,5) and then [5,10), and stops once 2 remain; with
          // exactly 5 ids, the loop never runs.
          List<String> batchedList = emittedList.subList(startIndex, startIndex + batchSize);
          emittedList = emittedList.subList(startIndex + batchSize, emittedList.size());
          Log.i("VideoIdBatchUtil", "create " + emittedList.toString());
          e.onNext(batchedList);
        }
        // The remainder holds between 1 and batchSize ids, because empty input was rejected before
        // subscribing.
        e.onNext(emittedList);
      }
    }).subscribeOn(Schedulers.io()).flatMap(new Function<List<String>, ObservableSource<BatchVideoResult>>() {
      @Override
      public ObservableSource<BatchVideoResult> apply(List<String> strings) throws Exception {
        BatchVideoRequest request = new BatchVideoRequest();
        request.setIds(strings);
        Log.i("VideoIdBatchUtil", "ObservableSource " + strings.toString());
        // The request runs synchronously inside flatMap. A null result becomes an empty source, so
        // that batch produces nothing downstream.
        BatchVideoResult result = (BatchVideoResult) RequestExecutor.getInstance().execute(request).getResult();
        return result == null ? Observable.<BatchVideoResult>empty() : Observable.just(result);
      }
    }).map(new Function<BatchVideoResult, List<Pair<String, String>>>() {
      @Override
      public List<Pair<String, String>> apply(BatchVideoResult result) throws Exception {
        List<Pair<String, String>> videoUrlList = new ArrayList<>();
        if (result != null && !FollowCommonUtil.isCollectionEmpty(result.getVideosList())) {
          for (BatchVideoResult.BatchVideoBean batchVideoBean : result.getVideosList()) {
            // Only successful entries are kept, each paired as (id, getF0()), so a batch with no
            // successes still delivers an empty list.
            if (batchVideoBean.success()) {
              videoUrlList.add(Pair.create(batchVideoBean.getId(), batchVideoBean.getF0()));
              Log.i("VideoIdBatchUtil", "map " + videoUrlList.toString());
            }
          }
        }
        return videoUrlList;
      }
    }).onErrorReturn(new Function<Throwable, List<Pair<String, String>>>() {
      @Override
      public List<Pair<String, String>> apply(Throwable throwable) throws Exception {
        // Any error anywhere in the chain is replaced by a single empty list and the stream then
        // ends, so the callback gets one empty list and no later batches are processed.
        return new ArrayList<>();
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Pair<String, String>>>() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(List<Pair<String, String>> pairs) {
        deliver(pairs);
      }

      public void deliver(List<Pair<String, String>> pairs) {
        callback.onResult(pairs);
      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onComplete() {

      }
    });
  }

  public static List<String> pickUpVideoIds(List<BaseFeedBean> feedList) {
    List<String> videoIds = new ArrayList<>();
    if (FollowCommonUtil.isCollectionEmpty(feedList)) {
      return videoIds;
    }
    for (BaseFeedBean feed : feedList) {
      // The casts require every frontType 61 bean to be a BaseFollowCardFeedBean whose feed is a
      // VideoContent.
      if (feed.frontType == 61) {
        // video cards that still lack a playback url
        FeedVideoBeanVap.VideoContent videoContent = (FeedVideoBeanVap.VideoContent) ((BaseFollowCardFeedBean) feed).getFeed();
        if (FollowCommonUtil.isStringEmpty(videoContent.url) && !videoContent.isInAuditing() && !videoContent.isAuditFail()) {
          Log.i("VideoIdBatchUtil", "pickUpVideoList " + videoContent.videoId);
          videoIds.add(videoContent.videoId);
        }
      }
    }
    return videoIds;
  }

  /**
   * Only cards whose url is still empty are updated. The inner loop keeps scanning after a match,
   * so if an id appears twice the last pair's url is the one kept.
   */
  public static void mergeVideoUrls(List<BaseFeedBean> currentList, List<Pair<String, String>> videoList) {
    if (FollowCommonUtil.isCollectionEmpty(currentList) || FollowCommonUtil.isCollectionEmpty(videoList)) {
      return;
    }
    for (BaseFeedBean feed : currentList) {
      if (feed.frontType == 61) {
        FeedVideoBeanVap.VideoContent videoContent = (FeedVideoBeanVap.VideoContent) ((BaseFollowCardFeedBean) feed).getFeed();
        if (FollowCommonUtil.isStringEmpty(videoContent.url)) {
          for (Pair<String, String> pair : videoList) {
            // The match is by exact equality of the card's videoId with the pair's first value,
            // and the card's videoId is the receiver of equals.
            if (videoContent.videoId.equals(pair.first)) {
              Log.i("VideoIdBatchUtil", "mergeVideoList " + pair.first + "_" + pair.second);
              videoContent.url = pair.second;
            }
          }
        }
      }
    }
  }
}
