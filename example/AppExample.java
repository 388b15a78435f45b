/*
 * Runs the SDK's calls one after another inside a Robolectric application and prints each answer.
 * The agent is started with the application first. Each callback call then goes through call,
 * which blocks until it answers, so later lines see what earlier ones did: the user id is read
 * after queryBySocial has answered, and the user is printed before and after logout.
 */
import com.zenratra.auth.AuthCallBack;
import com.zenratra.auth.STYPE;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.data.YFUser;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app using the SDK, with Robolectric as its Android host. Run as the README says; not part of the tests. */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        YFAuthAgent.onApploctionCreated(RuntimeEnvironment.getApplication());
        System.out.println("pkg " + YFAuthAgent.getPkg() + ", idfa " + YFAuthAgent.getIdfa() + ", SDK " + YFAuthAgent.getVersion());
        call("authVisitor", YFAuthAgent::authVisitor);
        call("authSocialAccount", cb -> YFAuthAgent.authSocialAccount(STYPE.EMAIL, "player@example.com", cb));
        call("queryBySocial", cb -> YFAuthAgent.queryBySocial(STYPE.EMAIL, "player@example.com", cb));
        String userid = YFAuthAgent.getAuthUser().getUserid();
        call("checkAuth", cb -> YFAuthAgent.checkAuth(userid, cb));
        System.out.println("getAuthUser -> " + YFAuthAgent.getAuthUser());
        System.out.println("logout -> " + YFAuthAgent.logout());
        System.out.println("getAuthUser -> " + YFAuthAgent.getAuthUser());
    }

    /**
     * Turns a callback call into a blocking one. Either branch completes the future, so a failure
     * prints as onFailed with its code and message instead of throwing. No answer within 10
     * seconds throws TimeoutException out of run.
     */
    private static void call(String name, Consumer<AuthCallBack> job) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        job.accept(new AuthCallBack() {
            @Override
            public void onSuccess(YFUser user) {
                answer.complete(String.valueOf(user));
            }

            @Override
            public void onFailed(int code, String msg) {
                answer.complete("onFailed " + code + " " + msg);
            }
        });
        System.out.println(name + " -> " + answer.get(10, TimeUnit.SECONDS));
    }
}
