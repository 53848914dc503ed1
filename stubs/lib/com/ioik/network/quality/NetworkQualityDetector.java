// Stand-in for the com.ioik.network SDK's network-quality detector type (the one NetworkCoreManager holds).
package com.ioik.network.quality;

import com.ioik.network.entity.IMServerListEntity;

public interface NetworkQualityDetector {
    interface DetectionListener {
        /** latencyMs is -1 when the server could not be reached. */
        void onDetected(String endpoint, long latencyMs);
    }

    void startDetection(IMServerListEntity imServerList);

    void stopDetection();

    void setDetectionListener(DetectionListener listener);
}
