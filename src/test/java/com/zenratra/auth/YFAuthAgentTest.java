/*
 * Tests the YFAuthAgent flows under Robolectric against an in-process AuthServer. The server is
 * started once for the class, and its URL is published in the zenratra.auth.host system property.
 * Each test gets the Robolectric application and a reset server secret. The helpers ok and failed
 * block on a callback and assert which branch answered. forgetIdfa clears the agent's static cidfa
 * field through reflection.
 */
package com.zenratra.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenratra.auth.data.CacheHelper;
import com.zenratra.auth.data.YFUser;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AuthServer;

/** Each test is a new install of the app, signing in against the stand-in auth server. */
@RunWith(RobolectricTestRunner.class)
public class YFAuthAgentTest {

    /**
     * The server compares each request's X-User-SN with a SHA-1 over the body, the nonce, the
     * timestamp and this secret. A request signed any other way gets 403.
     */
    private static final String SECRET = "YOUR_AUTH_SIGN_SECRET";
    /**
     * One server serves every test, so its users and bindings carry over from test to test. That
     * is why each test binds its own email account.
     */
    private static AuthServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AuthServer(SECRET);
        // Port 0 lets the system pick a free port, and the real one is read back from the bound
        // address.
        int port = server.start(0).getAddress().getPort();
        System.setProperty("zenratra.auth.host", "http://127.0.0.1:" + port + "/auth");
    }

    @Before
    public void newApp() {
        app = RuntimeEnvironment.getApplication();
        // Restores the secret, because visitorIsOneUserPerIdfaAndCached changes it and the order
        // of the tests is not fixed.
        server.secret = SECRET;
    }

    @Test
    public void startUpKeepsPackageAndReadsIdfa() throws Exception {
        // Clears the idfa first, so an idfa left by an earlier test can't make the assertion pass.
        forgetIdfa();
        YFAuthAgent.onApploctionCreated(app);
        assertEquals(app.getPackageName(), YFAuthAgent.getPkg());
        assertFalse(YFAuthAgent.getIdfa().isEmpty());
    }

    @Test
    public void startUpNoticesAliveOnlyForUserNotSeenFor10Days() throws Exception {
        YFAuthAgent.onApploctionCreated(app);
        YFUser user = ok(YFAuthAgent::authVisitor);
        YFAuthAgent.onApploctionCreated(app);
        ok(cb -> YFAuthAgent.checkAuth(user.getUserid(), cb)); // requests go one at a time: a notice is answered by now
        assertFalse(server.alive.containsKey(user.getUserid()));

        // Moves the saved user's lastAliveTime back 11 days, one day past the limit in the test
        // name. The user is then saved, so the next start-up reads it.
        Field lastAliveTime = YFUser.class.getDeclaredField("lastAliveTime");
        lastAliveTime.setAccessible(true);
        lastAliveTime.setLong(user, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11));
        CacheHelper.saveCurrentUser(user);
        YFAuthAgent.onApploctionCreated(app);
        ok(cb -> YFAuthAgent.checkAuth(user.getUserid(), cb));
        assertTrue(server.alive.containsKey(user.getUserid()));
    }

    @Test
    public void visitorIsOneUserPerIdfaAndCached() throws Exception {
        YFAuthAgent.onApploctionCreated(app);
        YFUser visitor = ok(YFAuthAgent::authVisitor);
        assertEquals(YFAuthAgent.getIdfa(), visitor.getIdfa());

        server.secret = "another secret"; // any request would now be refused
        // The same user comes back even though any request would be refused, so the signed-in
        // visitor is answered from the cache.
        assertEquals(visitor.getUserid(), ok(YFAuthAgent::authVisitor).getUserid());
        YFAuthAgent.logout();
        // After logout the call reaches the server, which answers 403 to the wrongly signed
        // request, and the SDK reports this as 400.
        assertEquals(400, failed(YFAuthAgent::authVisitor));

        server.secret = SECRET;
        // With the right secret, action 10 gives the same user id for the same idfa and bundle id.
        assertEquals(visitor.getUserid(), ok(YFAuthAgent::authVisitor).getUserid());
        YFAuthAgent.logout();
        forgetIdfa();
        // A fresh idfa is read after forgetIdfa, so the server makes a new visitor.
        assertNotEquals(visitor.getUserid(), ok(YFAuthAgent::authVisitor).getUserid());
    }

    @Test
    public void bindingSignsInTheVisitorFirst() throws Exception {
        YFAuthAgent.onApploctionCreated(app);
        // No one is signed in here, yet binding succeeds. The later checks show it was bound to
        // this idfa's visitor: authIdfa and, after logout, authVisitor both return the same user
        // id.
        YFUser bound = ok(cb -> YFAuthAgent.authSocialAccount(STYPE.EMAIL, "ann@example.com", cb));
        assertEquals(STYPE.EMAIL, bound.getStype());
        assertEquals("ann@example.com", bound.getSaccount());
        YFUser byIdfa = ok(YFAuthAgent::authIdfa);
        assertEquals(STYPE.IDFA, byIdfa.getStype());
        assertEquals(bound.getUserid(), byIdfa.getUserid());
        YFAuthAgent.logout();
        assertEquals(bound.getUserid(), ok(YFAuthAgent::authVisitor).getUserid());
    }

    @Test
    public void queryFindsTheBoundUserOrFailsWith406() throws Exception {
        YFAuthAgent.onApploctionCreated(app);
        // Nothing is bound yet, so both kinds of query answer 406.
        assertEquals(406, failed(cb -> YFAuthAgent.queryBySocial(STYPE.EMAIL, "bob@example.com", cb)));
        assertEquals(406, failed(YFAuthAgent::queryByIdfa));
        String userid = ok(cb -> YFAuthAgent.authSocialAccount(STYPE.EMAIL, "bob@example.com", cb)).getUserid();
        // Binds the idfa to the same user, which is what lets queryByIdfa find that user after
        // logout.
        ok(YFAuthAgent::authIdfa);
        YFAuthAgent.logout();
        assertEquals(userid, ok(cb -> YFAuthAgent.queryBySocial(STYPE.EMAIL, "bob@example.com", cb)).getUserid());
        assertEquals(userid, ok(YFAuthAgent::queryByIdfa).getUserid());
    }

    @Test
    public void idfaJobsFailWith410WhileIdfaIsEmpty() throws Exception {
        forgetIdfa();
        // With cidfa empty, both idfa jobs answer 410.
        assertEquals(410, failed(YFAuthAgent::authIdfa));
        assertEquals(410, failed(YFAuthAgent::queryByIdfa));
    }

    @Test
    public void checkAuthAcceptsOnlyKnownUsers() throws Exception {
        YFAuthAgent.onApploctionCreated(app);
        String userid = ok(YFAuthAgent::authVisitor).getUserid();
        YFAuthAgent.logout();
        // checkAuth still works after logout, so it does not need a signed-in user. An id the
        // server never made gives 406.
        assertEquals(userid, ok(cb -> YFAuthAgent.checkAuth(userid, cb)).getUserid());
        assertEquals(406, failed(cb -> YFAuthAgent.checkAuth("nobody", cb)));
    }

    @Test
    public void signedInUserSurvivesRestartUntilLogout() throws Exception {
        YFAuthAgent.onApploctionCreated(app);
        String userid = ok(YFAuthAgent::authVisitor).getUserid();
        YFAuthAgent.onApploctionCreated(app);
        assertEquals(userid, YFAuthAgent.getAuthUser().getUserid());
        // logout reports true here, and afterwards getAuthUser is null.
        assertTrue(YFAuthAgent.logout());
        assertNull(YFAuthAgent.getAuthUser());
    }

    /** Runs a job and waits for its answer: the user, or the code of onFailed. */
    private static Object answer(Consumer<AuthCallBack> job) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        job.accept(new AuthCallBack() {
            @Override
            public void onSuccess(YFUser user) {
                done.complete(user);
            }

            @Override
            public void onFailed(int code, String msg) {
                done.complete(code);
            }
        });
        // If no callback arrives within 10 seconds, TimeoutException is thrown and the test fails.
        return done.get(10, TimeUnit.SECONDS);
    }

    private static YFUser ok(Consumer<AuthCallBack> job) throws Exception {
        Object answer = answer(job);
        // On a failure the message shows the onFailed code.
        assertTrue("failed with " + answer, answer instanceof YFUser);
        return (YFUser) answer;
    }

    private static int failed(Consumer<AuthCallBack> job) throws Exception {
        Object answer = answer(job);
        assertTrue("answered " + answer, answer instanceof Integer);
        return (Integer) answer;
    }

    /** The state of an app whose advertising id is not read yet. */
    private static void forgetIdfa() throws Exception {
        // cidfa is static, so Field.set is given null in place of an object.
        Field cidfa = YFAuthAgent.class.getDeclaredField("cidfa");
        cidfa.setAccessible(true);
        cidfa.set(null, "");
    }
}
