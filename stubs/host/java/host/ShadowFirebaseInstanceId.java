// Stand-in for Firebase's instance-id servers, which cannot be reached here: the token request
// answers with a token made on this machine, one per run (a Robolectric shadow, listed in robolectric.properties).
package host;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.iid.Metadata;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.UUID;
import java.util.concurrent.Executor;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    private static final String ID = UUID.randomUUID().toString();
    private static final String TOKEN = "fcm-" + UUID.randomUUID();

    @Implementation
    protected void __constructor__(FirebaseApp app, Metadata metadata, Executor taskExecutor, Executor fileExecutor,
                                   Provider<?> userAgent, Provider<?> heartBeat, FirebaseInstallationsApi installations) {
    }

    @Implementation
    protected static FirebaseInstanceId getInstance() {
        // Builds a new instance with null arguments on every call, where Firebase returns the one
        // instance tied to the default app.
        return ReflectionHelpers.callConstructor(FirebaseInstanceId.class,
                ClassParameter.from(FirebaseApp.class, null), ClassParameter.from(Metadata.class, null),
                ClassParameter.from(Executor.class, null), ClassParameter.from(Executor.class, null),
                ClassParameter.from(Provider.class, null), ClassParameter.from(Provider.class, null),
                ClassParameter.from(FirebaseInstallationsApi.class, null));
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        // Completes at once with an ID and token fixed for the run, where Firebase fetches them
        // from its servers.
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return ID;
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}
