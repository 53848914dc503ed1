// Stand-in for the com.ioik.network SDK's ConnectErrorEntity: what went wrong while finding the servers.
package com.ioik.network.entity;

import com.ioik.network.race.base.RaceFailure;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectErrorEntity {
    // Written by the five resolver threads at once.
    private final List<RaceFailure> httpFailure = new CopyOnWriteArrayList<>();
    private final List<RaceFailure> tcpFailure = new CopyOnWriteArrayList<>();
    private final List<RaceFailure> firstDnsFailure = new CopyOnWriteArrayList<>();
    private final List<RaceFailure> ossFailure = new CopyOnWriteArrayList<>();
    private final ErrorCodeBuilder errorCodeBuilder = new ErrorCodeBuilder();

    /** The initialization error code: a sub-module code followed by a two-digit error type. */
    public static class ErrorCodeBuilder {
        private String subModuleCode;
        private String errorTypeCode = "";

        public synchronized ErrorCodeBuilder withInitializationSubModule(String subModuleCode) {
            this.subModuleCode = subModuleCode;
            return this;
        }

        public synchronized ErrorCodeBuilder withInitializationErrorType(String errorTypeCode) {
            this.errorTypeCode = errorTypeCode;
            return this;
        }

        public synchronized ErrorCodeBuilder clearInitializationErrorType() {
            errorTypeCode = "";
            return this;
        }

        public synchronized String getSubModuleCode() {
            return subModuleCode;
        }

        public synchronized String getErrorTypeCode() {
            return errorTypeCode;
        }

        public synchronized String build() {
            return (subModuleCode == null ? "" : subModuleCode) + errorTypeCode;
        }
    }

    public List<RaceFailure> getHttpFailure() {
        return httpFailure;
    }

    public List<RaceFailure> getTcpFailure() {
        return tcpFailure;
    }

    public List<RaceFailure> getFirstDnsFailure() {
        return firstDnsFailure;
    }

    public List<RaceFailure> getOssFailure() {
        return ossFailure;
    }

    public ErrorCodeBuilder getErrorCodeBuilder() {
        return errorCodeBuilder;
    }
}
