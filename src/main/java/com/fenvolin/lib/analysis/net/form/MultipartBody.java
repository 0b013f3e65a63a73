package com.fenvolin.lib.analysis.net.form;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a multipart/form-data body and their shared boundary.
 */
public class MultipartBody {

    private final BoundaryCreator mBoundaryCreator = new BoundaryCreator();
    private final List<AbstractPart> mHttpParts = new ArrayList<AbstractPart>();

    public MultipartBody addPart(AbstractPart part) {
        if (part != null) {
            part.setBoundaryLine(mBoundaryCreator.getBoundaryLine());
            mHttpParts.add(part);
        }
        return this;
    }

    public List<AbstractPart> getHttpParts() {
        return mHttpParts;
    }

    public String getBoundary() {
        return mBoundaryCreator.getBoundary();
    }

    public byte[] getBoundaryEnd() {
        return mBoundaryCreator.getBoundaryEnd();
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + getBoundary();
    }
}
