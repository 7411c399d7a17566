/*
 * Stand-in for Cloud Firestore's query (not served here): the documents right under one
 * collection, ordered by one field or else by id, and listened to for changes.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore mFirestore;
    final String mPath;
    private final String mOrderField;
    private final Direction mDirection;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction) {
        mFirestore = firestore;
        mPath = path;
        mOrderField = orderField;
        mDirection = direction;
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(mFirestore, mPath, field, direction);
    }

    /**
     * The first event lists every document as added; each later one tells what changed since the
     * event before it, and none is sent when nothing did.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges,
                                                    final EventListener<QuerySnapshot> listener) {
        final Runnable refresh = new Runnable() {
            private List<QueryDocumentSnapshot> mLast;

            @Override
            public void run() {
                if (!mFirestore.mListeners.contains(this)) {
                    return;
                }
                List<QueryDocumentSnapshot> now = getDocuments();
                List<DocumentChange> changes = diff(mLast == null ? new ArrayList<>() : mLast, now);
                if (mLast == null || !changes.isEmpty()) {
                    mLast = now;
                    listener.onEvent(new QuerySnapshot(changes), null);
                }
            }
        };
        mFirestore.mListeners.add(refresh);
        mFirestore.mMainHandler.post(refresh);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                mFirestore.mListeners.remove(refresh);
            }
        };
    }

    /** As Firestore does, an ordered query leaves out the documents that lack the field. */
    private List<QueryDocumentSnapshot> getDocuments() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : mFirestore.mDocuments.entrySet()) {
            String path = entry.getKey();
            if (path.startsWith(mPath + "/") && path.indexOf('/', mPath.length() + 1) < 0
                    && (mOrderField == null || entry.getValue().get(mOrderField) != null)) {
                documents.add(new QueryDocumentSnapshot(path.substring(mPath.length() + 1), entry.getValue()));
            }
        }
        Comparator<DocumentSnapshot> order = Comparator.comparing(DocumentSnapshot::getId);
        if (mOrderField != null) {
            order = Comparator.<DocumentSnapshot, Comparable<Object>>comparing(this::orderValue).thenComparing(order);
        }
        documents.sort(mDirection == Direction.DESCENDING ? order.reversed() : order);
        return documents;
    }

    @SuppressWarnings("unchecked")
    private Comparable<Object> orderValue(DocumentSnapshot document) {
        Object value = document.mFields.get(mOrderField);
        return (Comparable<Object>) (value instanceof Number ? (Object) ((Number) value).doubleValue() : value);
    }

    /**
     * Removals first, then the documents of the new list in order, so that each index holds for
     * the list as it stands when that change is applied, as FirebaseUI's adapter applies them.
     */
    static List<DocumentChange> diff(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        List<DocumentChange> changes = new ArrayList<>();
        List<QueryDocumentSnapshot> current = new ArrayList<>(before);
        for (QueryDocumentSnapshot old : before) {
            if (indexOf(after, old.getId()) < 0) {
                int index = indexOf(current, old.getId());
                current.remove(index);
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, old, index, -1));
            }
        }
        for (int i = 0; i < after.size(); i++) {
            QueryDocumentSnapshot document = after.get(i);
            int index = indexOf(current, document.getId());
            if (index < 0) {
                current.add(i, document);
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, document, -1, i));
            } else if (index != i || !current.get(index).mFields.equals(document.mFields)) {
                current.remove(index);
                current.add(i, document);
                changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document, index, i));
            }
        }
        return changes;
    }

    private static int indexOf(List<QueryDocumentSnapshot> documents, String id) {
        for (int i = 0; i < documents.size(); i++) {
            if (documents.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
