/*
 * Prefetches detail records for the music, filter and paster materials a template references, then
 * reports completion through the callback. preload collects ids with an empty path whose type
 * prefix matches their list, drops ids the local cache already holds, and requests details for the
 * rest. Each success or failure calls onItemFinished, which compares finishedCount with
 * pendingCount and invokes the callback once they meet. Both counters are instance fields set by
 * preload, so all callbacks of one round share them.
 */
package melrelor.preload;

import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.theme.MaterialShaderBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.MaterialsBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.MediaBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.PasterBean;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MaterialPreloader {
    /**
     * Used only as a divisor. id / NANOS_PER_SECOND gives the type prefix: 7000000042 yields 7
     * (music), 1000000005 yields 1 (filter) and 3000000900 yields 3 (paster).
     */
    private static final long NANOS_PER_SECOND = 1000000000L;

    TemplateMaterial template;

    public MaterialPreloader(TemplateMaterial template) {
        this.template = template;
    }

    public interface PreloadCallback {
        void onComplete();
    }

    public void preload(PreloadCallback callback) {
        MaterialsBean materials = template.getMaterials();
        if (materials == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        List<MediaBean> audios = materials.getAudios();
        List<MaterialShaderBean> filters = materials.getFilters();
        List<PasterBean> pasters = materials.getPasters();

        // Because this is a set, an id listed more than once, or in more than one list, is
        // requested only once.
        Set<Long> itemIds = new HashSet<>();

        if (audios != null) {
            for (MediaBean audio : audios) {
                long id = audio.getId();
                // 7字头为音乐id，从id判断素材类型
                if (id / NANOS_PER_SECOND == 7 && TextUtils.isEmpty(audio.getPath())) {
                    itemIds.add(id);
                }
            }
        }

        if (filters != null) {
            for (MaterialShaderBean filter : filters) {
                long id = filter.getId();
                // 1字头为滤镜id，从id判断素材类型
                if (id / NANOS_PER_SECOND == 1 && TextUtils.isEmpty(filter.getPath())) {
                    itemIds.add(id);
                }
            }
        }

        if (pasters != null) {
            for (PasterBean paster : pasters) {
                long id = paster.getId();
                // 3字头为贴纸id，从id判断素材类型
                if (id / NANOS_PER_SECOND == 3 && TextUtils.isEmpty(paster.getPath())) {
                    itemIds.add(id);
                }
            }
        }

        Iterator<Long> iterator = itemIds.iterator();
        while (iterator.hasNext()) {
            long id = iterator.next();
            Material material = (Material) MaterialBoxManager.getInstance().finerMaterialLocalCache(id);
            if (material != null) {
                // Removing through the iterator is required while looping over the set; calling
                // itemIds.remove here would throw ConcurrentModificationException.
                iterator.remove();
            }
        }

        pendingCount = itemIds.size();
        finishedCount = 0;

        // When nothing needs fetching, a single onItemFinished call takes finishedCount to 1
        // against pendingCount 0, so the callback still fires.
        if (pendingCount > 0) {
            for (long id : itemIds) {
                long type = id / NANOS_PER_SECOND;
                // The quotient becomes the string type code that getMaterialDetail takes. Every id
                // in the set passed one of the three checks above, so one of the cases always
                // applies.
                switch ("" + type) {
                    case "7":
                        MaterialBoxManager.getInstance().getMaterialDetail("7", id, new MaterialResourceCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                // Success and failure both count as one finished item, so a failed
                                // fetch does not hold back onComplete. The returned data is cast
                                // but not kept.
                                onMusicDetail((MusicMaterial) data);
                            }

                            public void onMusicDetail(MusicMaterial material) {
                                onItemFinished(callback);
                            }

                            @Override
                            public void onFail(int status, String msg) {
                                onItemFinished(callback);
                            }
                        });
                        break;
                    case "1":
                        MaterialBoxManager.getInstance().getMaterialDetail("1", id, new MaterialResourceCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                onFilterDetail((FilterMaterial) data);
                            }

                            public void onFilterDetail(FilterMaterial material) {
                                onItemFinished(callback);
                            }

                            @Override
                            public void onFail(int status, String msg) {
                                onItemFinished(callback);
                            }
                        });
                        break;
                    case "3":
                        MaterialBoxManager.getInstance().getMaterialDetail("3", id, new MaterialResourceCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                onPasterDetail((PasterMaterial) data);
                            }

                            public void onPasterDetail(PasterMaterial material) {
                                onItemFinished(callback);
                            }

                            @Override
                            public void onFail(int status, String msg) {
                                onItemFinished(callback);
                            }
                        });
                        break;
                }
            }
        } else {
            // 没有需要下载的素材
            onItemFinished(callback);
        }
    }

    int pendingCount = 0;
    /**
     * pendingCount is set and finishedCount is reset on each preload call.
     */
    int finishedCount = 0;

    private void onItemFinished(PreloadCallback callback) {
        finishedCount++;
        // Fires when the counts meet: with pendingCount 3, the third finished request calls
        // onComplete.
        if (finishedCount >= pendingCount && callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Applies the rule preload uses to pick ids: needsDownload(3000000001L, "") is true, while
     * needsDownload(3000000001L, "a.png") is false.
     */
    public static boolean needsDownload(long id, String path) {
        long type = id / NANOS_PER_SECOND;
        return (type == 1 || type == 3 || type == 7) && TextUtils.isEmpty(path);
    }

}
