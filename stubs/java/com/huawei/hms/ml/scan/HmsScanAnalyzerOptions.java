// Stand-in for com.huawei.hms.ml.scan.HmsScanAnalyzerOptions (HMS ScanKit): which code types a scan accepts.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    /**
     * Nothing here reads these two settings, so the scan returns its text whatever types are set,
     * where ScanKit recognizes only the listed formats.
     */
    private final int[] scanTypes;
    private final boolean errorCheck;

    private HmsScanAnalyzerOptions(int[] scanTypes, boolean errorCheck) {
        this.scanTypes = scanTypes;
        this.errorCheck = errorCheck;
    }

    public static class Creator {
        private int[] scanTypes = {HmsScan.QRCODE_SCAN_TYPE};
        private boolean errorCheck;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            scanTypes = new int[moreTypes.length + 1];
            scanTypes[0] = type;
            System.arraycopy(moreTypes, 0, scanTypes, 1, moreTypes.length);
            return this;
        }

        public Creator setErrorCheck(boolean errorCheck) {
            this.errorCheck = errorCheck;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes, errorCheck);
        }
    }
}
