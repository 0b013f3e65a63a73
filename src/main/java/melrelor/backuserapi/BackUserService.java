package melrelor.backuserapi;

import com.fenvolin.qualator.buyer.backuser.bean.BackUserAddCommentRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserAddCommentResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelCommentRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelCommentResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelPraiseResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPermissionRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPermissionResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPraiseRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPraiseResponse;
import com.fenvolin.qualator.buyer.backuser.bean.DeleteSayingRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.wdb.backuser.bean.BackUserFamiliarRequest;
import com.jalnelix.android.wdb.backuser.bean.BackUserFamiliarResponse;
import com.jalnelix.android.wdb.backuser.bean.BackUserIgnoreFamiliarRequest;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * The back-user ("huitouke") APIs of a saying in the shop's list: the viewer's permissions in the
 * shop, deleting one's own saying, favouring it and commenting on it; and of the write list: the
 * familiar shops (writable), the shops bought from, and ignoring a familiar shop's invitation.
 */
public interface BackUserService {

    @ThorApi(scope = "ares", name = "huitouke.getBackUserPermission", version = "1.0")
    void getPermission(BackUserPermissionRequest request, ThorCallback<BackUserPermissionResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.deleteSaying", version = "1.0")
    void deleteSaying(DeleteSayingRequest request, ThorCallback<Boolean> callback);

    @ThorApi(scope = "ares", name = "huitouke.addFavour", version = "1.0")
    void praise(BackUserPraiseRequest request, ThorCallback<BackUserPraiseResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.cancelFavour", version = "1.0")
    void cancelPraise(BackUserPraiseRequest request, ThorCallback<BackUserCancelPraiseResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.addComment", version = "1.0")
    void addComment(BackUserAddCommentRequest request, ThorCallback<BackUserAddCommentResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.cancelComment", version = "1.0")
    void cancelComment(BackUserCancelCommentRequest request, ThorCallback<BackUserCancelCommentResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.queryFamiliarShops", version = "1.0")
    void queryFamiliarShops(BackUserFamiliarRequest request, ThorCallback<BackUserFamiliarResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.queryBoughtShops", version = "1.0")
    void queryBoughtShops(BackUserFamiliarRequest request, ThorCallback<BackUserFamiliarResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.ignoreFamiliar", version = "1.0")
    void ignoreFamiliar(BackUserIgnoreFamiliarRequest request, ThorCallback<Boolean> callback);
}
