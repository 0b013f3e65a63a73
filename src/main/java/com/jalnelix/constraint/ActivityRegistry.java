/*
 * Keeps, for each activity class name, a list of weak references to tracked instances. For classes
 * that have a page-name callback, it also counts instances per page group name. trackActivity and
 * untrackActivity keep both tables up to date. enforceConstraints compares each configured limit
 * with either the alive count for a class or its group counter, and finishes the surplus starting
 * from the earliest tracked entries. Cleared references are skipped rather than counted, and
 * nothing here is synchronized.
 */
package com.jalnelix.constraint;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity 注册表，负责 Activity 的引用管理和约束检查
 */
final class ActivityRegistry {

    /**
     * Keyed by the fully qualified name from getClass().getName(). Each list keeps registration
     * order, and that order decides which instances are finished first.
     */
    private Map<String, List<WeakReference<Activity>>> activitiesByName = new HashMap<>();
    /**
     * Keyed by the page name a callback returns, not by class name, so several classes can share
     * one counter.
     */
    private Map<String, Integer> constraintCounts = new HashMap<>();

    /**
     * 注册 Activity
     */
    void trackActivity(Activity activity, Map<String, Constraints.OnPageNameCallBack> pageNameCallbacks) {
        // A finishing activity is neither listed nor counted, so an instance already on its way
        // out cannot trigger a limit.
        if (activity == null || activity.isFinishing()) return;

        String className = activity.getClass().getName();
        List<WeakReference<Activity>> activities = activitiesByName.get(className);
        if (activities == null) {
            activities = new ArrayList<>();
            activities.add(new WeakReference<>(activity));
            activitiesByName.put(className, activities);
        } else {
            // do double check
            int size = activities.size();
            // Matching is by identity, so the list holds at most one reference per live instance;
            // cleared references are left in place.
            boolean needAdd = true;
            for (int i = 0; i < size; i++) {
                final WeakReference<Activity> reference = activities.get(i);
                if (reference != null) {
                    final Activity a = reference.get();
                    if (a != null && a == activity) {
                        needAdd = false;
                        break;
                    }
                }
            }

            if (needAdd) {
                activities.add(new WeakReference<>(activity));
            }
        }

        // 初始化业务自定的 Activity 注册
        if (pageNameCallbacks.containsKey(className)) {
            String pageName = pageNameCallbacks.get(className).getPageName(activity);
            Integer integer = constraintCounts.get(pageName);
            if (integer == null) {
                integer = 0;
            }
            integer++;
            constraintCounts.put(pageName, integer);
        }
    }

    /**
     * 注销 Activity
     */
    void untrackActivity(Activity activity, Map<String, Constraints.OnPageNameCallBack> pageNameCallbacks) {
        // Unlike tracking, a finishing activity is still removed here, which is the usual state
        // when it is being destroyed.
        if (activity == null) return;
        String className = activity.getClass().getName();
        List<WeakReference<Activity>> activities = activitiesByName.get(className);
        if (activities == null) return;

        // 使用循环来检查所有匹配的弱引用
        int size = activities.size();
        // Matching indices are collected first, so the list is not changed while it is being
        // scanned.
        List<Integer> indexesToRemove = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            WeakReference<Activity> reference = activities.get(i);
            if (reference != null) {
                Activity a = reference.get();
                if (a != null && a == activity) {
                    indexesToRemove.add(i);
                }
            }
        }

        if (indexesToRemove.isEmpty()) return;

        final int indexSize = indexesToRemove.size();
        // 移除所有匹配的弱引用
        for (int i = 0; i < indexSize; i++) {
            final Integer index = indexesToRemove.get(i);
            if (index >= 0 && index < size) {
                activities.remove(index.intValue());
            }
        }

        // 注销业务自定的 Activity 注册
        if (pageNameCallbacks.containsKey(className)) {
            String pageName = pageNameCallbacks.get(className).getPageName(activity);
            Integer integer = constraintCounts.get(pageName);
            if (integer == null) {
                integer = 0;
            }
            // Clamped at zero, so an untrack with no matching track leaves the counter at 0 rather
            // than -1.
            integer--;
            constraintCounts.put(pageName, Math.max(integer, 0));
        }
    }

    /**
     * 执行约束检查
     */
    void enforceConstraints(
            Activity activity,
            Map<String, Integer> constraintMap,
            Map<String, Constraints.OnPageNameCallBack> pageNameCallbacks) {
        // A null limit map turns enforcement off. pageNameCallbacks must be non-null, since
        // containsKey is called on it below.
        if (constraintMap == null) {
            return;
        }

        for (Map.Entry<String, Integer> entry : constraintMap.entrySet()) {
            String key = entry.getKey();
            if (key == null) continue;

            // The value is auto-unboxed, so a null value in the map would throw
            // NullPointerException.
            int maxCount = entry.getValue();
            List<WeakReference<Activity>> activities = activitiesByName.get(key);
            if (activities == null || activities.isEmpty()) continue;

            int depth;
            // A class with a callback is checked against its group counter, and only when the
            // given activity is of that class; otherwise a depth of 0 means no action. Other
            // classes use the count of alive, non-finishing instances.
            if (pageNameCallbacks.containsKey(key)) {
                //业务自定义的 pageName 约束
                // 这里的 pageName 是业务中的页面分组名
                depth = activity != null && key.equals(activity.getClass().getName())
                        ? resolveConstraint(activity, activities, pageNameCallbacks) : 0;
            } else {
                // 计算存活的 Activity 数量
                depth = countAliveActivities(activities);
            }

            // 检查是否需要执行约束
            depth = excessDepth(depth, maxCount);
            // For example, a limit of 2 with 5 alive gives 3 to finish. With 2 alive the result is
            // -1, and the key is skipped.
            if (depth <= 0) continue;

            // 执行约束
            finishExcess(activities, depth);
        }
    }

    /**
     * Counts entries whose referent is still reachable and not finishing; cleared references stay
     * in the list and are ignored.
     */
    private int countAliveActivities(List<WeakReference<Activity>> activities) {
        if (activities == null || activities.isEmpty()) return 0;

        int alive = 0;
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            final WeakReference<Activity> reference = activities.get(i);
            if (reference != null) {
                Activity a = reference.get();
                if (a != null && !a.isFinishing()) {
                    alive++;
                }
            }
        }
        return alive;
    }

    /**
     * Returns the group counter for the activity's page name, or 0 when the class has no callback
     * or that name has never been counted.
     */
    private int resolveConstraint(
            Activity activity, List<WeakReference<Activity>> activities,
            Map<String, Constraints.OnPageNameCallBack> pageNameCallbacks) {
        if (activities == null || activities.isEmpty()) return 0;
        if (activity == null) return 0;

        String className = activity.getClass().getName();
        if (!pageNameCallbacks.containsKey(className)) {
            return 0;
        }

        String pageName = pageNameCallbacks.get(className).getPageName(activity);
        Integer val = constraintCounts.get(pageName);
        return val == null ? 0 : val.intValue();
    }

    /**
     * Finishes up to excessCount activities, walking from index 0 so the earliest tracked
     * instances go first. Entries are not removed here.
     */
    private void finishExcess(List<WeakReference<Activity>> activities, int excessCount) {

        if (activities == null || activities.isEmpty() || excessCount <= 0) return;

        int size = activities.size();
        // Capped at the list size, since no more entries than that can be finished.
        int depth = Math.min(size, excessCount);

        ConstraintLog.log("----------------->Constraint Start<----------------- \n" +
                " depth: " + depth);

        // A cleared or already finishing entry is skipped and does not use up a slot.
        int finished = 0;
        // For example, entries [cleared, A, B finishing, C] with depth 2 finish A and C.
        for (int i = 0; i < size && finished < depth; i++) {
            final WeakReference<Activity> reference = activities.get(i);
            if (reference != null) {
                Activity excess = reference.get();
                if (excess != null && !excess.isFinishing()) {
                    excess.finish();
                    finished++;

                    ConstraintLog.log("constraint component: [" + excess.getComponentName().getPackageName() +
                            ", " + excess.getComponentName().getClassName() + "]");
                }
            }
        }

        ConstraintLog.log("----------------->Constraint End<----------------- \n");

    }

    /**
     * Returns the surplus, or -1 when the count is at or under the limit.
     */
    private int excessDepth(int alive, int maxCount) {
        if (alive > maxCount) {
            return alive - maxCount;
        }
        return -1;
    }

}
