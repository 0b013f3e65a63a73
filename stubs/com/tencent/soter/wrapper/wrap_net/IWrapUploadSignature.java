// Stand-in for the Soter fingerprint SDK's signature upload step, which the app implements against its own server.
package com.tencent.soter.wrapper.wrap_net;

public interface IWrapUploadSignature {

    class UploadSignatureRequest {
        public String signatureJson;
        public String signatureData;
        public int signatureSaltLength;
    }

    class UploadSignatureResult {
        public boolean isVerified;
    }

    void setRequest(UploadSignatureRequest request);

    void setCallback(ISoterNetCallback<UploadSignatureResult> callback);

    void execute();
}
