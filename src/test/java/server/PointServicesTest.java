/*
 * Checks the seeded account's points through PointManager's callback methods, against a fresh
 * local server for each test. The status, spend and earn helpers fix the uid. call turns each
 * callback request into a blocking one that returns the body, or fails with the HTTP code or
 * exception text.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnetor.point.PointManager;
import com.melnetor.point.presenter.PersonalPointWork;
import com.melnetor.point.resp.PointBaseResponse;
import com.melnetor.point.resp.PointImplResponse;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class PointServicesTest {
    // The account seeded in stubs/server/data/points.json: 20 points.
    private static final String UID = "1001";
    /**
     * The token the server accepts for UID. A different value, such as "old-token", is answered as
     * token invalid.
     */
    private static final String TOKEN = "local-1001";
    private PointManager points;
    private SelfieServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        points = PointManager.getInstance();
    }

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    @Test
    public void spendingAndEarningChangeTheBalance() throws Exception {
        PointImplResponse.PointWorkListResponse goods = call(points::getPointList);
        assertEquals(3, goods.getData().size());
        assertEquals("10", spend(goods.getData().get(0).id).getData()); // 1 day for 10 of the 20 points
        // Earning for order-1 adds 10, taking the balance from 10 back to 20.
        assertEquals("20", earn("order-1", TOKEN).getData());

        PersonalPointWork info = status(TOKEN).getData();
        assertEquals(20, info.integralNum);
        // The one day bought by the spend shows as 24 remaining hours.
        assertEquals(24, info.adRemainHour);
    }

    @Test
    public void wrongTokenPriceAndDailyLimitAreRefused() throws Exception {
        assertTrue(status("old-token").isTokenInvalid());
        assertTrue(earn("order-0", "old-token").isTokenInvalid());
        // Shop item 2 costs 50, more than the 20 points held, so it is refused with 302.
        assertEquals(302, spend(2).getCode()); // costs 50

        // 10 points an order, 30 a day, each order once.
        for (int i = 1; i <= 3; i++) {
            assertEquals(200, earn("order-" + i, TOKEN).getCode());
        }
        // A repeated order is refused with 302. A fourth order on the same day, past the 30-point
        // limit, is refused with 4005. The balance is 20 + 3 × 10 = 50.
        assertEquals(302, earn("order-3", TOKEN).getCode());
        assertEquals(4005, earn("order-4", TOKEN).getCode());
        assertEquals(50, status(TOKEN).getData().integralNum);
    }

    private PointImplResponse.PersonalPointInfoResponse status(String token) throws Exception {
        return call(cb -> points.getPersonalPointInfo(UID, token, cb));
    }

    private PointImplResponse.ConsumPointResponse spend(int shopId) throws Exception {
        return call(cb -> points.ConsumPointWork(UID, TOKEN, shopId, cb));
    }

    private PointImplResponse.ConsumPointResponse earn(String orderId, String token) throws Exception {
        return call(cb -> points.MakePointInvaild(orderId, UID, token, cb));
    }

    private <T extends PointBaseResponse<?>> T call(Consumer<Callback<T>> request) throws Exception {
        // Typed Object so it can hold either the body or a text saying why no body came.
        final AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                result.set(response.isSuccessful() ? response.body() : "HTTP " + response.code());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                result.set(t.toString());
            }
        });
        LocalServer.await(() -> result.get() != null);
        // Fails with the stored text, such as "HTTP 500", when the answer was not a response body.
        assertTrue(String.valueOf(result.get()), result.get() instanceof PointBaseResponse);
        @SuppressWarnings("unchecked") T body = (T) result.get();
        return body;
    }
}
