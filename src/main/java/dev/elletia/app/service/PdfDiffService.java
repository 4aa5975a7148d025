/*
 * Compares two loaded PDFs page by page, pairing pages by index. For each page, compare extracts
 * the non-blank PDFBox text positions as normalized Word entries with coordinates. It then aligns
 * the two sequences with a longest common subsequence of equal texts, or a bounded greedy match
 * when the table would be too large. Each run of words between matches becomes highlights:
 * positions overlapping across sides are paired as MODIFIED and point at each other, and the
 * surplus is DELETED in A or ADDED in B. A page present in only one document is highlighted
 * entirely.
 */
package dev.elletia.app.service;

import dev.elletia.app.model.PdfDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.springframework.stereotype.Service;

@Service
public class PdfDiffService {

    public DiffResult compare(PdfDocument documentA, PdfDocument documentB) throws IOException {
        List<List<Word>> pagesA = extractWords(documentA);
        List<List<Word>> pagesB = extractWords(documentB);

        List<PageDiff> result = new ArrayList<>();
        // Iterates up to the longer document. For example, with A at 3 pages and B at 5, pages 3
        // and 4 compare an empty A list, so every B word there is ADDED.
        int maxPages = Math.max(pagesA.size(), pagesB.size());

        for (int page = 0; page < maxPages; page++) {
            List<Word> wordsA = page < pagesA.size()
                    ? pagesA.get(page)
                    : Collections.emptyList();
            List<Word> wordsB = page < pagesB.size()
                    ? pagesB.get(page)
                    : Collections.emptyList();

            PageDiff pageDiff = comparePage(page, wordsA, wordsB);
            result.add(pageDiff);
        }

        return new DiffResult(result);
    }

    /**
     * The result is filled by the stripper callbacks while getText runs, and the text string that
     * getText returns is ignored.
     */
    private List<List<Word>> extractWords(PdfDocument pdfDocument) throws IOException {
        List<List<Word>> pages = new ArrayList<>();

        PDFTextStripper stripper = new PDFTextStripper() {
            private List<Word> currentPage;

            @Override
            protected void startPage(PDPage page) throws IOException {
                super.startPage(page);
                currentPage = new ArrayList<>();
                // The list is registered before it is filled, so a page without text still takes
                // its index and page numbers stay aligned between the two sides.
                pages.add(currentPage);
            }

            @Override
            protected void processTextPosition(TextPosition text) {
                String unicode = text.getUnicode();
                if (unicode == null || unicode.trim().isEmpty()) {
                    return;
                }
                // trim does not remove a non-breaking space, so a lone one passes the blank check
                // above, becomes empty here and is dropped. Lowercasing makes "A" and "a" count as
                // equal.
                String normalized = normalize(unicode);
                if (normalized.isEmpty()) {
                    return;
                }
                Word word = new Word(normalized, text.getXDirAdj(), text.getYDirAdj(),
                        text.getWidthDirAdj(), text.getHeightDir());
                currentPage.add(word);
            }
        };
        // Sorting by position makes the order follow the page layout rather than the content
        // stream, and this order is the sequence the alignment works on.
        stripper.setSortByPosition(true);
        stripper.setShouldSeparateByBeads(false);

        stripper.getText(pdfDocument.getDocument());

        return pages;
    }

    private PageDiff comparePage(int pageIndex, List<Word> wordsA, List<Word> wordsB) {
        List<Highlight> highlightsA = new ArrayList<>();
        List<Highlight> highlightsB = new ArrayList<>();

        // These three early returns skip alignment; one-sided highlights get no anchor id and no
        // target.
        if (wordsA.isEmpty() && wordsB.isEmpty()) {
            return new PageDiff(pageIndex, highlightsA, highlightsB);
        }

        if (wordsA.isEmpty()) {
            for (Word word : wordsB) {
                highlightsB.add(createHighlight(HighlightType.ADDED, word, -1, null));
            }
            return new PageDiff(pageIndex, highlightsA, highlightsB);
        }

        if (wordsB.isEmpty()) {
            for (Word word : wordsA) {
                highlightsA.add(createHighlight(HighlightType.DELETED, word, -1, null));
            }
            return new PageDiff(pageIndex, highlightsA, highlightsB);
        }

        // Matches rise in both indices, so each gap between consecutive matches is one changed
        // block on each side.
        List<Match> matches = buildLcs(wordsA, wordsB);
        int aIndex = 0;
        int bIndex = 0;

        // For example, with A = [x, y, z] and B = [x, q, r, z], the matches are (0,0) and (2,3).
        // The block before (0,0) is empty on both sides. The block between the matches holds y
        // against q and r, giving y/q MODIFIED and r ADDED.
        for (int matchIndex = 0; matchIndex < matches.size(); matchIndex++) {
            Match match = matches.get(matchIndex);
            processChangedBlock(pageIndex, wordsA, wordsB, aIndex, match.aIndex, bIndex, match.bIndex, highlightsA, highlightsB);
            aIndex = match.aIndex + 1;
            bIndex = match.bIndex + 1;
        }

        // Handles the words after the last match, or the whole page when nothing matched.
        processChangedBlock(pageIndex, wordsA, wordsB, aIndex, wordsA.size(), bIndex, wordsB.size(), highlightsA, highlightsB);

        return new PageDiff(pageIndex, highlightsA, highlightsB);
    }

    /**
     * Both ranges are half-open, as in [aStart, aEnd), and either may be empty.
     */
    private void processChangedBlock(int pageIndex,
                                     List<Word> wordsA,
                                     List<Word> wordsB,
                                     int aStart,
                                     int aEnd,
                                     int bStart,
                                     int bEnd,
                                     List<Highlight> highlightsA,
                                     List<Highlight> highlightsB) {
        int countA = aEnd - aStart;
        int countB = bEnd - bStart;
        // Words are paired by position inside the block, so only the shorter side's count becomes
        // MODIFIED.
        int modifiedCount = Math.min(countA, countB);

        for (int i = 0; i < modifiedCount; i++) {
            Word wordA = wordsA.get(aStart + i);
            Word wordB = wordsB.get(bStart + i);
            String anchorId = createAnchorId(wordA, wordB, aStart + i, bStart + i);

            Highlight highlightA = createHighlight(HighlightType.MODIFIED, wordA, bStart + i, anchorId);
            Highlight highlightB = createHighlight(HighlightType.MODIFIED, wordB, aStart + i, anchorId);

            // Each side points at its partner's coordinates on the same page index, which makes
            // hasTarget true only for MODIFIED highlights.
            highlightA.setTarget(pageIndex, wordB.x, wordB.y);
            highlightB.setTarget(pageIndex, wordA.x, wordA.y);

            highlightsA.add(highlightA);
            highlightsB.add(highlightB);
        }

        for (int i = modifiedCount; i < countA; i++) {
            Word word = wordsA.get(aStart + i);
            // The suffix is the offset within the block, not the page index. For example, aStart 5
            // and i 2 give "deleted-5-2" for word 7.
            Highlight highlight = createHighlight(HighlightType.DELETED, word, -1,
                    "deleted-" + aStart + "-" + i);
            highlightsA.add(highlight);
        }

        for (int i = modifiedCount; i < countB; i++) {
            Word word = wordsB.get(bStart + i);
            Highlight highlight = createHighlight(HighlightType.ADDED, word, -1,
                    "added-" + bStart + "-" + i);
            highlightsB.add(highlight);
        }
    }

    private Highlight createHighlight(HighlightType type, Word word, int targetWordIndex, String anchorId) {
        return new Highlight(type, word.x, word.y, word.width, word.height, anchorId);
    }

    /**
     * Joins both texts and both indices with "|", for example "a|b|3|4". Locale.ROOT keeps the
     * digits locale-independent.
     */
    private String createAnchorId(Word a, Word b, int indexA, int indexB) {
        return String.format(Locale.ROOT, "%s|%s|%d|%d", a.text, b.text, indexA, indexB);
    }

    private List<Match> buildLcs(List<Word> a, List<Word> b) {
        int n = a.size();
        int m = b.size();
        // The long cast keeps the product from overflowing int. For example, 1500 × 1500 =
        // 2,250,000 cells exceeds the limit and falls back to greedy matching.
        if ((long) n * m > 2_000_000) {
            return buildGreedyMatches(a, b);
        }

        // dp[i][j] is the LCS length of the suffixes a[i..] and b[j..]. The extra zero row and
        // column are the base case for empty suffixes.
        int[][] dp = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                if (sameWord(a.get(i), b.get(j))) {
                    dp[i][j] = dp[i + 1][j + 1] + 1;
                } else {
                    dp[i][j] = Math.max(dp[i + 1][j], dp[i][j + 1]);
                }
            }
        }

        List<Match> result = new ArrayList<>();
        int i = 0;
        int j = 0;
        // Walks forward, taking every equal pair, which is always optimal here. Otherwise it moves
        // toward the larger remaining LCS, and a tie advances i.
        while (i < n && j < m) {
            if (sameWord(a.get(i), b.get(j))) {
                result.add(new Match(i, j));
                i++;
                j++;
            } else if (dp[i + 1][j] >= dp[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }

        return result;
    }

    /**
     * Each A word searches B from just past the previous match, so matches stay increasing. An
     * unmatched A word leaves j unchanged.
     */
    private List<Match> buildGreedyMatches(List<Word> a, List<Word> b) {
        List<Match> result = new ArrayList<>();
        int j = 0;
        for (int i = 0; i < a.size(); i++) {
            Word wordA = a.get(i);
            int k = j;
            while (k < b.size()) {
                Word wordB = b.get(k);
                if (sameWord(wordA, wordB)) {
                    result.add(new Match(i, k));
                    j = k + 1;
                    break;
                }
                // The scan stops after index i + 101. For example, when i is 10, k runs no further
                // than 111. Once j is more than 100 ahead of i, each A word gets a single
                // comparison.
                if (k > i + 100) {
                    break;
                }
                k++;
            }
        }
        return result;
    }

    private boolean sameWord(Word a, Word b) {
        // Compares exact normalized text only; coordinates play no part in matching.
        return a.text.equals(b.text);
    }

    private String normalize(String value) {
        return value.replace('\u00A0', ' ').trim().toLowerCase(Locale.ROOT);
    }

    public static class DiffResult {
        private final List<PageDiff> pages;

        public DiffResult(List<PageDiff> pages) {
            // A null list becomes an empty one, and any other list is stored as given.
            this.pages = pages == null ? Collections.emptyList() : pages;
        }

        public List<PageDiff> getPages() {
            return pages;
        }
    }

    public static class PageDiff {
        private final int pageIndex;
        private final List<Highlight> highlightsA;
        private final List<Highlight> highlightsB;

        public PageDiff(int pageIndex, List<Highlight> highlightsA, List<Highlight> highlightsB) {
            this.pageIndex = pageIndex;
            this.highlightsA = highlightsA;
            this.highlightsB = highlightsB;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public List<Highlight> getHighlightsA() {
            return highlightsA;
        }

        public List<Highlight> getHighlightsB() {
            return highlightsB;
        }
    }

    public enum HighlightType {
        MODIFIED,
        DELETED,
        ADDED
    }

    /**
     * The rectangle always comes from the word on this highlight's own side. The target fields are
     * set only through setTarget.
     */
    public static class Highlight {
        private final HighlightType type;
        private final double x;
        private final double y;
        private final double width;
        private final double height;
        private final String anchorId;
        /**
         * -1 means no target, and hasTarget tests for it.
         */
        private int targetPage = -1;
        private double targetX;
        private double targetY;

        public Highlight(HighlightType type, double x, double y, double width, double height, String anchorId) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.anchorId = anchorId;
        }

        public void setTarget(int targetPage, double targetX, double targetY) {
            this.targetPage = targetPage;
            this.targetX = targetX;
            this.targetY = targetY;
        }

        public HighlightType getType() {
            return type;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }

        public String getAnchorId() {
            return anchorId;
        }

        public int getTargetPage() {
            return targetPage;
        }

        public double getTargetX() {
            return targetX;
        }

        public double getTargetY() {
            return targetY;
        }

        public boolean hasTarget() {
            return targetPage >= 0;
        }
    }

    /**
     * One normalized text position with its direction-adjusted box.
     */
    private static class Word {
        private final String text;
        private final double x;
        private final double y;
        private final double width;
        private final double height;

        private Word(String text, double x, double y, double width, double height) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * An aligned index pair: aIndex into the A page's words, bIndex into the B page's words.
     */
    private static class Match {
        private final int aIndex;
        private final int bIndex;

        private Match(int aIndex, int bIndex) {
            this.aIndex = aIndex;
            this.bIndex = bIndex;
        }
    }
}
