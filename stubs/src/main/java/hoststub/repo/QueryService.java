/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;

import hoststub.Item;
import hoststub.Repository;

/** Lists the stored items of a query's item type, page by page. */
public final class QueryService implements IQueryService {

    @Override
    public IItemQueryPage queryItems(IItemQuery query, Object[] parameters, int pageSize) throws TeamRepositoryException {
        if (!(query instanceof ItemQuery)) {
            throw new TeamRepositoryException("Unsupported query: " + query);
        }
        IItemType type = ((ItemQuery) query).getItemType();
        List<IItemHandle> result = new ArrayList<>();
        // The query's conditions and the parameters are ignored in this stub: every stored item of
        // the queried type is listed, unlike the host server, which filters items by the query's
        // predicates.
        for (Item item : Repository.get().all(Item.class)) {
            if (type.equals(item.getItemType())) {
                result.add(item);
            }
        }
        return new Page(Collections.unmodifiableList(result), 0, pageSize);
    }

    @Override
    public Object fetchPage(Object token, int startPosition, int pageSize) throws TeamRepositoryException {
        if (!(token instanceof Token)) {
            throw new TeamRepositoryException("Unknown query token: " + token);
        }
        return new Page(((Token) token).result, startPosition, pageSize);
    }

    /** The whole result of one query run; later pages are cut from it. */
    private static final class Token {
        private final List<IItemHandle> result;

        Token(List<IItemHandle> result) {
            this.result = result;
        }
    }

    private static final class Page implements IItemQueryPage {
        private final Token token;
        private final List<IItemHandle> handles;
        private final int next;

        Page(List<IItemHandle> result, int start, int pageSize) {
            this.token = new Token(result);
            int from = Math.max(0, Math.min(start, result.size()));
            int to = pageSize <= 0 ? result.size() : Math.min(result.size(), from + pageSize);
            this.handles = new ArrayList<>(result.subList(from, to));
            this.next = to;
        }

        @Override
        public int getResultSize() {
            return handles.size();
        }

        @Override
        @SuppressWarnings("rawtypes")
        public List getItemHandles() {
            return new ArrayList<>(handles);
        }

        @Override
        public boolean hasNext() {
            return next < token.result.size();
        }

        @Override
        public Object getToken() {
            return token;
        }

        @Override
        public int getNextStartPosition() {
            return next;
        }
    }
}
