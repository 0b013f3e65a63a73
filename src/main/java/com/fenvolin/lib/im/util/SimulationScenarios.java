/*
 * Runs scenarios against a RecentContactAdapter that cause or imitate the
 * IndexOutOfBoundsException raised during RecyclerView prefetch. Each scenario method returns at
 * once. It starts a new thread that sleeps for a fixed delay, then posts work to the adapter's
 * RecyclerView, so clearing, notifying, scrolling and position reads all run on that view's
 * message queue. Exceptions inside posted work are caught and logged through ImLog, except in the
 * first scenario, which throws on purpose. runAllScenarios starts the scenarios one after another,
 * one second apart, so they all act on the same adapter data in a fixed order.
 */
package com.fenvolin.lib.im.util;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.ui.RecentContactAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟各种可能导致IndexOutOfBoundsException的场景
 */
public class SimulationScenarios {
    
    /**
     * 场景1: 在后台线程中抛出模拟的GapWorker IndexOutOfBoundsException
     */
    public static void startGapWorkerSimulation() {
        ImLog.info("RecentContactAdapter: 开始模拟GapWorker IndexOutOfBoundsException...");
        
        // 模拟一个独立的线程来模拟GapWorker的行为
        new Thread(() -> {
            // Only InterruptedException is caught below, so the IndexOutOfBoundsException thrown
            // at the end of this block leaves run() and ends the thread. It then reaches that
            // thread's uncaught-exception handling, not ImLog.error.
            try {
                // 模拟prefetch过程
                ImLog.info("RecentContactAdapter: 模拟GapWorker prefetch操作...");
                // This short pause before the throw stands in for the time a prefetch pass takes.
                Thread.sleep(100);
                
                // 构造原始的IndexOutOfBoundsException错误
                IndexOutOfBoundsException originalException = new IndexOutOfBoundsException(
                    "Inconsistency detected. Invalid item position 137(offset:137).state:138 " +
                    "me.jingbin.library.ByRecyclerView{dbdc276 VFE...... ......ID 0,0-1080,2016 #7f0a09a7 app:id/im_id_listview}, " +
                    "adapter:me.jingbin.library.ByRecyclerView$h@c4c4847, layout:com.fenvolin.lib.im.ui.WrapStaggeredGridLayoutManager@86a9874, " +
                    "context:com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity@6b9ba98");
                
                // 设置堆栈跟踪
                StackTraceElement[] stackTrace = {
                    new StackTraceElement("androidx.recyclerview.widget.RecyclerView$Recycler", "tryGetViewHolderForPositionByDeadline", "RecyclerView.java", 6364),
                    new StackTraceElement("androidx.recyclerview.widget.GapWorker", "prefetchPositionWithDeadline", "GapWorker.java", 288),
                    new StackTraceElement("androidx.recyclerview.widget.GapWorker", "flushTaskWithDeadline", "GapWorker.java", 345),
                    new StackTraceElement("androidx.recyclerview.widget.GapWorker", "flushTasksWithDeadline", "GapWorker.java", 361),
                    new StackTraceElement("androidx.recyclerview.widget.GapWorker", "prefetch", "GapWorker.java", 368),
                    new StackTraceElement("androidx.recyclerview.widget.GapWorker", "run", "GapWorker.java", 399),
                    new StackTraceElement("android.os.Handler", "handleCallback", "Handler.java", 971),
                    new StackTraceElement("android.os.Handler", "dispatchMessage", "Handler.java", 107),
                    new StackTraceElement("android.os.Looper", "loopOnce", "Looper.java", 206),
                    new StackTraceElement("android.os.Looper", "loop", "Looper.java", 296)
                };
                // setStackTrace replaces the trace captured when the exception was built. Logs and
                // crash handlers then show RecyclerView prefetch frames instead of this lambda.
                originalException.setStackTrace(stackTrace);
                
                ImLog.info("RecentContactAdapter: 抛出模拟的GapWorker IndexOutOfBoundsException...");
                // Nothing here touches the adapter: both the message and the stack are built by
                // hand.
                throw originalException;
                
            } catch (InterruptedException e) {
                ImLog.error("RecentContactAdapter: 模拟过程被中断", e);
            }
        }).start();
    }
    
    /**
     * 场景2: 模拟数据刷新时的不一致访问
     * 这个场景模拟了在数据更新过程中访问数据的情况
     */
    public static void simulateDataInconsistency(RecentContactAdapter adapter) {
        ImLog.info("RecentContactAdapter: 开始模拟数据不一致...");
        
        // The 200 ms sleep runs on a new thread, so the caller's thread is never blocked. The
        // posted block then runs on the RecyclerView's queue.
        new Thread(() -> {
            try {
                // 模拟数据刷新
                Thread.sleep(200);
                
                // If there is no RecyclerView, nothing is posted and the thread ends quietly.
                // Scenarios 5 and 6 check for this before starting a thread.
                if (adapter.getRecyclerView() != null) {
                    adapter.getRecyclerView().post(() -> {
                        try {
                            // 清空数据并通知
                            ImLog.info("RecentContactAdapter: 模拟清空数据导致的不一致...");
                            // Clearing, notifying and reading position 137 all happen in one
                            // posted block, with no other queued work between them. This is the
                            // case where the adapter has just been emptied and a stale position is
                            // read.
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            
                            // 立即尝试访问位置137
                            if (adapter.getData() != null) {
                                ImLog.info("RecentContactAdapter: 数据已清空，尝试访问位置137...");
                                // The return value is ignored. Only whether the lookup throws
                                // matters, and the catch below logs that.
                                adapter.getItemData(137);
                            }
                        } catch (Exception e) {
                            // The catch sits inside the posted block, because exceptions thrown
                            // there occur later on the view's thread. The outer catch only covers
                            // the sleep and the post call.
                            ImLog.error("RecentContactAdapter: 模拟数据不一致时发生异常", e);
                        }
                    });
                }
            } catch (InterruptedException e) {
                ImLog.error("RecentContactAdapter: 模拟过程被中断", e);
            } catch (Exception e) {
                ImLog.error("RecentContactAdapter: 模拟过程发生异常", e);
            }
        }).start();
    }
    
    /**
     * 场景3: 模拟访问超出数据范围的无效位置
     */
    public static void simulateInvalidPositionAccess(RecentContactAdapter adapter) {
        ImLog.info("RecentContactAdapter: 开始模拟无效位置访问...");
        
        new Thread(() -> {
            try {
                Thread.sleep(300);
                
                if (adapter.getRecyclerView() != null) {
                    adapter.getRecyclerView().post(() -> {
                        try {
                            ImLog.info("RecentContactAdapter: 模拟访问无效位置...");
                            
                            // 获取当前数据大小
                            int currentSize = adapter.getData() != null ? adapter.getData().size() : 0;
                            ImLog.info("RecentContactAdapter: 当前数据大小: " + currentSize);
                            
                            // 尝试访问超出范围的位置
                            int invalidPosition = currentSize + 100;
                            ImLog.info("RecentContactAdapter: 尝试访问无效位置: " + invalidPosition);
                            
                            adapter.getItemData(invalidPosition);
                            
                        } catch (Exception e) {
                            ImLog.error("RecentContactAdapter: 模拟无效位置访问时发生异常", e);
                        }
                    });
                }
            } catch (InterruptedException e) {
                ImLog.error("RecentContactAdapter: 模拟过程被中断", e);
            } catch (Exception e) {
                ImLog.error("RecentContactAdapter: 模拟过程发生异常", e);
            }
        }).start();
    }
    
    /**
     * 场景4: 模拟并发数据修改
     * 这个场景模拟了多个线程同时修改数据的情况
     */
    public static void simulateConcurrentModification(RecentContactAdapter adapter) {
        ImLog.info("RecentContactAdapter: 开始模拟并发数据修改...");
        
        new Thread(() -> {
            try {
                // The 400 ms sleep staggers this scenario after scenarios 2 and 3 when they are
                // started together.
                Thread.sleep(400);
                
                if (adapter.getRecyclerView() != null) {
                    adapter.getRecyclerView().post(() -> {
                        try {
                            ImLog.info("RecentContactAdapter: 模拟并发数据修改...");
                            
                            // 在另一个线程中修改数据
                            new Thread(() -> {
                                try {
                                    ImLog.info("RecentContactAdapter: 在后台线程中修改数据...");
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                    ImLog.info("RecentContactAdapter: 数据修改完成");
                                } catch (Exception e) {
                                    ImLog.error("RecentContactAdapter: 后台数据修改时发生异常", e);
                                }
                            }).start();
                            
                            // 同时在主线程中尝试访问数据
                            Thread.sleep(50); // 稍微延迟一下
                            // The read comes after the 50 ms sleep in this posted block. That
                            // sleep pauses the view's thread for that time.
                            ImLog.info("RecentContactAdapter: 在主线程中尝试访问数据...");
                            // Position 0 is read whether or not the background clear has finished
                            // yet.
                            adapter.getItemData(0);
                            
                        } catch (Exception e) {
                            ImLog.error("RecentContactAdapter: 模拟并发数据修改时发生异常", e);
                        }
                    });
                }
            } catch (InterruptedException e) {
                ImLog.error("RecentContactAdapter: 模拟过程被中断", e);
            } catch (Exception e) {
                ImLog.error("RecentContactAdapter: 模拟过程发生异常", e);
            }
        }).start();
    }
    
    /**
     * 场景5: 模拟真实的RecyclerView操作
     * 这个场景模拟了真实的RecyclerView滚动和数据操作
     */
    public static void simulateRealRecyclerViewOps(RecentContactAdapter adapter) {
        ImLog.info("RecentContactAdapter: 开始模拟真实的RecyclerView操作...");
        
        // Unlike scenarios 2 to 4, the RecyclerView is checked before any thread is started, so a
        // missing view ends the call with a warning.
        if (adapter.getRecyclerView() == null) {
            ImLog.warn("RecentContactAdapter: RecyclerView为空，无法执行模拟操作");
            return;
        }
        
        new Thread(() -> {
            try {
                Thread.sleep(500);
                
                adapter.getRecyclerView().post(() -> {
                    try {
                        ImLog.info("RecentContactAdapter: 执行真实的RecyclerView操作模拟...");
                        
                        // 模拟快速滚动
                        ImLog.info("RecentContactAdapter: 模拟快速滚动...");
                        // This scrolls toward the last index, size minus 1. For example, 20 items
                        // scroll toward 19.
                        adapter.getRecyclerView().smoothScrollToPosition(adapter.getData().size() - 1);
                        
                        // 在滚动过程中修改数据
                        adapter.getRecyclerView().postDelayed(() -> {
                            try {
                                ImLog.info("RecentContactAdapter: 在滚动过程中修改数据...");
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                
                                // 稍后尝试滚动到可能无效的位置
                                adapter.getRecyclerView().postDelayed(() -> {
                                    try {
                                        ImLog.info("RecentContactAdapter: 尝试在数据清空后继续滚动...");
                                        adapter.getRecyclerView().smoothScrollToPosition(137);
                                    } catch (Exception e) {
                                        ImLog.error("RecentContactAdapter: 滚动到无效位置时发生异常", e);
                                    }
                                }, 100);
                                
                            } catch (Exception e) {
                                ImLog.error("RecentContactAdapter: 修改数据时发生异常", e);
                            }
                        }, 200);
                        
                        // 模拟GapWorker的prefetch行为
                        adapter.getRecyclerView().postDelayed(() -> {
                            try {
                                ImLog.info("RecentContactAdapter: 模拟prefetch操作...");
                                
                                // 模拟prefetch可能访问的无效位置
                                if (adapter.getData() != null && adapter.getData().size() > 0) {
                                    int prefetchPosition = adapter.getData().size() + 50;
                                    ImLog.info("RecentContactAdapter: 尝试prefetch位置: " + prefetchPosition);
                                    adapter.getItemData(prefetchPosition);
                                }
                                
                            } catch (Exception e) {
                                ImLog.error("RecentContactAdapter: prefetch操作时发生异常", e);
                            }
                        }, 300);
                        
                    } catch (Exception e) {
                        ImLog.error("RecentContactAdapter: 执行RecyclerView操作模拟时发生异常", e);
                    }
                });
                
            } catch (InterruptedException e) {
                ImLog.error("RecentContactAdapter: 模拟过程被中断", e);
            } catch (Exception e) {
                ImLog.error("RecentContactAdapter: 模拟过程发生异常", e);
            }
        }).start();
    }
    
    /**
     * 测试IMConversation构造函数
     */
    public static void testIMConversationConstructor() {
        ImLog.info("RecentContactAdapter: 测试IMConversation构造函数...");
        
        try {
            // 测试IMConversation构造函数
            IMConversation imConversation = new IMConversation(12345L, 0);
            // A single conversation with id 12345 is created first, then five more in the loop
            // below. The log reads the participant id back through mParticipant.mId.
            ImLog.info("RecentContactAdapter: 成功创建IMConversation对象，participantID: " + imConversation.mParticipant.mId);
            
            // 测试对象创建不会抛出异常
            List<IMConversation> tempList = new ArrayList<>();
            // The loop uses ids 0 to 4, and each is logged with a one-based count, "1" to "5".
            for (int i = 0; i < 5; i++) {
                IMConversation tempConv = new IMConversation(i, 0);
                tempList.add(tempConv);
                ImLog.info("RecentContactAdapter: 创建第" + (i+1) + "个IMConversation对象，participantID: " + tempConv.mParticipant.mId);
            }
            
            // The count reported is the list size, 5. It leaves out the first object created
            // above.
            ImLog.info("RecentContactAdapter: IMConversation构造函数测试完成，共创建" + tempList.size() + "个对象");
            
        } catch (Exception e) {
            // Any exception from construction or from reading mParticipant is logged here and not
            // rethrown.
            ImLog.error("RecentContactAdapter: IMConversation构造函数测试失败", e);
        }
    }
    
    /**
     * 模拟原始错误场景
     * 这个方法会尝试复现原始的IndexOutOfBoundsException错误
     */
    public static void simulateOriginalError(RecentContactAdapter adapter) {
        ImLog.info("RecentContactAdapter: 开始模拟原始错误场景...");
        
        if (adapter.getRecyclerView() == null) {
            ImLog.warn("RecentContactAdapter: RecyclerView为空，无法执行模拟操作");
            return;
        }
        
        new Thread(() -> {
            try {
                Thread.sleep(600);
                
                adapter.getRecyclerView().post(() -> {
                    try {
                        ImLog.info("RecentContactAdapter: 模拟原始错误场景...");
                        
                        // 先设置正常的数据
                        List<IMConversation> normalData = new ArrayList<>();
                        // Building 138 items gives valid positions 0 to 137, so 137 is the last
                        // valid index, matching the position in the scenario 1 message.
                        for (int i = 0; i < 138; i++) { // 创建138个数据项，模拟位置137的场景
                            IMConversation conv = new IMConversation(i, 0);
                            normalData.add(conv);
                        }
                        
                        ImLog.info("RecentContactAdapter: 设置138个模拟数据项...");
                        // addAll appends these items to whatever the adapter already holds, which
                        // may have been cleared by earlier scenarios.
                        adapter.addAll(normalData);
                        
                        // 模拟GapWorker的prefetch行为
                        adapter.getRecyclerView().postDelayed(() -> {
                            try {
                                ImLog.info("RecentContactAdapter: 模拟GapWorker访问位置137...");
                                // The target, 333, is past index 137 even if the adapter held only
                                // these 138 items.
                                adapter.getRecyclerView().smoothScrollToPosition(333); // 超出范围
                                
                            } catch (Exception e) {
                                ImLog.error("RecentContactAdapter: 访问位置137时发生异常", e);
                            }
                        }, 100);
                        
                    } catch (Exception e) {
                        ImLog.error("RecentContactAdapter: 模拟原始错误场景时发生异常", e);
                    }
                });
                
            } catch (InterruptedException e) {
                ImLog.error("RecentContactAdapter: 模拟过程被中断", e);
            } catch (Exception e) {
                ImLog.error("RecentContactAdapter: 模拟过程发生异常", e);
            }
        }).start();
    }
    
    /**
     * 运行所有模拟场景
     * 这个方法会依次运行所有可能的错误场景
     */
    public static void runAllScenarios(RecentContactAdapter adapter) {
        ImLog.info("RecentContactAdapter: 开始测试所有模拟场景...");
        
        // With no RecyclerView, the method returns without logging a warning, so nothing is
        // scheduled.
        if (adapter.getRecyclerView() == null) {
            return;
        }
        
        // 延迟执行，避免同时启动多个模拟
        adapter.getRecyclerView().post(() -> {
            // On top of the one-second steps, each scenario has its own internal delay, from 100
            // ms for scenario 1 to 600 ms for scenario 6.
            startGapWorkerSimulation();
            adapter.getRecyclerView().postDelayed(() -> {
                simulateDataInconsistency(adapter);
                adapter.getRecyclerView().postDelayed(() -> {
                    simulateInvalidPositionAccess(adapter);
                    adapter.getRecyclerView().postDelayed(() -> {
                        simulateConcurrentModification(adapter);
                        adapter.getRecyclerView().postDelayed(() -> {
                            simulateRealRecyclerViewOps(adapter);
                            adapter.getRecyclerView().postDelayed(() -> {
                                simulateOriginalError(adapter);
                                // This message is logged once scenario 6 has been started, not
                                // after its delayed work has run.
                                ImLog.info("RecentContactAdapter: 所有模拟场景测试完成");
                            }, 1000);
                        }, 1000);
                    }, 1000);
                }, 1000);
            }, 1000);
        });
    }
}
