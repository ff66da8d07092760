// Stand-in for the Google Mobile Ads SDK: the request configuration with test device ids.
package adrequest;

import java.util.List;

public final class TestDeviceConfig {
    public final List<String> testDeviceIds;

    public TestDeviceConfig(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }
}
