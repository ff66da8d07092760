// Stand-in for the Google Mobile Ads SDK: the app state whose store keeps the display cutout rectangles.
package services;

public final class AppState {
    public static final AppState instance = new AppState();

    public final StoreProvider storeProvider = new StoreProvider();

    public static final class StoreProvider {
        public final Store store = new Store();

        public Store d() {
            return store;
        }
    }

    public static final class Store {
        public String cutoutRects;

        public String getCutoutRects() {
            return cutoutRects;
        }

        public void setCutoutRects(String rects) {
            cutoutRects = rects;
        }
    }
}
