/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;

/** A result reported by an advisor or participant: a problem or an exception. */
public class Info implements IAdvisorInfo, IReportInfo {

    private final String summary;
    private final String description;
    private final String type;
    private final Exception exception;

    Info(String summary, String description, String type, Exception exception) {
        this.summary = summary;
        this.description = description;
        this.type = type;
        this.exception = exception;
    }

    public String getSummary() {
        return summary;
    }

    public String getType() {
        return type;
    }

    /** The exception of an exception info, else null. */
    public Exception getException() {
        return exception;
    }

    /** "summary: description" (the exception's message for an exception info). */
    @Override
    public String toString() {
        String detail = description != null ? description : exception != null ? String.valueOf(exception.getMessage()) : null;
        return detail == null ? String.valueOf(summary) : summary + ": " + detail;
    }

    /** Collects the infos of advisors. */
    public static final class AdvisorCollector implements IAdvisorInfoCollector {

        private final List<Info> infos = new ArrayList<>();

        @Override
        public IAdvisorInfo createProblemInfo(String summary, String description, String type) {
            return new Info(summary, description, type, null);
        }

        @Override
        public IAdvisorInfo createExceptionInfo(String summary, Exception exception) {
            return new Info(summary, null, null, exception);
        }

        @Override
        public void addInfo(IAdvisorInfo info) {
            infos.add((Info) info);
        }

        public List<Info> getInfos() {
            return infos;
        }
    }

    /** Collects the infos of participants. */
    public static final class ParticipantCollector implements IParticipantInfoCollector {

        private final List<Info> infos = new ArrayList<>();

        @Override
        public IReportInfo createExceptionInfo(String summary, Exception exception) {
            return new Info(summary, null, null, exception);
        }

        @Override
        public void addInfo(IReportInfo info) {
            infos.add((Info) info);
        }

        public List<Info> getInfos() {
            return infos;
        }
    }
}
