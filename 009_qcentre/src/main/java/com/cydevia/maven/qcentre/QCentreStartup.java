/*
 * Installs the shared fact base repository when none is set yet, then registers two renderers and
 * a serializer. The repository is a caching wrapper around a session-backed repository, and its
 * cache map holds at most ten entries, evicting the least recently used. When a repository is
 * already present, init does nothing, so the registrations also happen only on the call that
 * installs it.
 */
package com.cydevia.maven.qcentre;

import com.cydevia.maven.qcentre.factbase.renderers.WorkitemsFactsRenderer;
import com.cydevia.maven.qcentre.factbase.serializers.WSTypesSerializer;
import com.cydevia.maven.qcentre.internal.RRFactBaseRepository;
import com.cydevia.maven.qcentre.report.scoreboard.ProcessScoreFactsRenderer;
import com.cydevia.qcentre.factbase.serialization.CachedFactBaseRepository;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.maven.execution.MavenSession;

public class QCentreStartup
{
    private static final int MAX_ENTRIES = 10;

    public static void init(MavenSession session)
    {
        if (FactBaseRepository.getFactBaseRepository() == null)
        {
            FactBaseRepository.init(new CachedFactBaseRepository(new RRFactBaseRepository(session))
            {

                protected Map initializeMap()
                {

                    // The third argument true selects access order, so reads move an entry to the
                    // young end. Putting an eleventh key makes size() 11 > 10, and the least
                    // recently used entry is dropped.
                    return new LinkedHashMap(MAX_ENTRIES, 0.75F, true)
                    {
                        private static final long serialVersionUID = 1L;

                        protected boolean removeEldestEntry(Map.Entry eldest)
                        {
                            return size() > MAX_ENTRIES;
                        }
                    };
                }

            });
            // Registrations sit inside the null check, so repeated init calls do not register
            // twice.
            WorkitemsFactsRenderer.register();
            WSTypesSerializer.register();
            ProcessScoreFactsRenderer.register();
        }
    }
}
