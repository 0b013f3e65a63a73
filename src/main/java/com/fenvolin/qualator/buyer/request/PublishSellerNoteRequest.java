package com.fenvolin.qualator.buyer.request;

/**
 * A shop note published as a dynamic: the note's id, summary, cover image and title.
 */
public class PublishSellerNoteRequest extends BaseVapRequest {
    public String sellerNoteId;
    public String content;
    public String faceImg;
    public String title;

    public void setSellerNoteId(String sellerNoteId) {
        this.sellerNoteId = sellerNoteId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFaceImg(String faceImg) {
        this.faceImg = faceImg;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
