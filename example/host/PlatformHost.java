// The build service's part for 002, in the example: it fills the build platform's context as the
// service does for a build of P1 (the build, its artifact and a finder over the artifacts of P1 and
// P2), then asks the plugins' platform provider about each project and prints the answers.
// Run by example/run.sh as: java -cp <002 and its dependencies> example/host/PlatformHost.java
import com.cydevia.alm.builder.internal.IBuildArtifactFinder;
import com.cydevia.alm.builder.internal.MavenPlatform;
import com.cydevia.alm.builder.model.IBuild;
import com.cydevia.alm.builder.model.IBuildArtifact;
import com.cydevia.maven.plugins.base.ICydeviaPlatformProvider;
import com.cydevia.maven.plugins.base.internal.CydeviaPlatformProvider;

import org.apache.maven.project.MavenProject;

public class PlatformHost {

    /** A build artifact of the service, named by its Maven coordinates. */
    static final class Artifact implements IBuildArtifact {
        private final String coordinates;

        Artifact(String coordinates) {
            this.coordinates = coordinates;
        }

        @Override
        public String toString() {
            return coordinates;
        }
    }

    public static void main(String[] args) {
        final Artifact[] artifacts = {new Artifact("com.example:p1"), new Artifact("com.example:p2")};
        MavenPlatform.setContextData("build", new IBuild() {
            public IBuildArtifact getBuildArtifact() {
                return artifacts[0];
            }
        });
        MavenPlatform.setContextData("buildArtifactFinder", new IBuildArtifactFinder() {
            public IBuildArtifact findBuildArtifact(String groupId, String artifactId) {
                for (Artifact artifact : artifacts) {
                    if (artifact.toString().equals(groupId + ":" + artifactId)) {
                        return artifact;
                    }
                }
                return null;
            }

            public boolean isArtificialBuildArtifact(IBuildArtifact artifact) {
                return false;
            }
        });
        ICydeviaPlatformProvider provider = new CydeviaPlatformProvider();
        System.out.println("build of " + provider.getBuild().getBuildArtifact());
        for (String artifactId : new String[] {"p1", "p2"}) {
            MavenProject project = new MavenProject();
            project.setGroupId("com.example");
            project.setArtifactId(artifactId);
            System.out.println("Maven project com.example:" + artifactId + ": build artifact "
                    + provider.getBuildArtifactForMavenProject(project) + ", base project: " + provider.isBaseMavenProject(project));
        }
    }
}
