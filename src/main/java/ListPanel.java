import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws AppState.items as two-line rows (name, then progress bar) plus a four-row summary of the
 * selected item. It also serves as the Runnable that loadAndWait() starts.
 */
public final class ListPanel implements Runnable {

    /** Currently selected row index within the list, or -1 if nothing selected. */
    public int selectedIndex;

    /** First visible row index in the list viewport. */
    public int firstIndex;

    /** Last visible row index in the list viewport. */
    public int lastIndex;

    /** Refresh timer task; non-null while the refresh timer is running. */
    private Container refreshTask;

    /** Back-reference to the owning screen. */
    public Util screen;

    /** Total value of the progress bar of the row being drawn. */
    private long barTotal;

    /** Current value of the progress bar of the row being drawn. */
    private long barProgress;

    /** Phase of the indeterminate progress animation; advanced by 5 each frame, kept within 0..99. */
    private int animPhase;

    /** Synchronization lock used by loadAndWait(). */
    private static final Object waitLock = new Object();

    /** Hit rectangles for tap detection on the drawn list items. */
    private Vector hitRects;

    /** URL passed to run() by loadAndWait(). */
    private String bgUrl;

    /** Title/referrer string passed to run() by loadAndWait(). */
    private String bgTitle;

    /** True while a background loadAndWait() thread is active. */
    private boolean bgRunning;

    public ListPanel(Util screen) {
        this.screen = screen;
        this.selectedIndex = 0;
        this.hitRects = new Vector();
    }

    // -----------------------------------------------------------------------
    // Refresh timer
    // -----------------------------------------------------------------------

    /**
     * Starts the refresh timer (1-second tick).
     * No-op if already running.
     */
    public final void startRefresh() {
        // A second call while running leaves the existing 1-second schedule alone, so ticks never
        // double up.
        if (refreshTask != null) {
            return;
        }
        barProgress = 0;
        barTotal = 0;
        refreshTask = new Container(560);
        refreshTask.startTime = System.currentTimeMillis();
        refreshTask.repeating = true;
        // Zero delay makes the first tick fire at once rather than a second later.
        Browser.instance.timer.scheduleAtFixedRate(refreshTask, 0L, 1000L);
    }

    /**
     * Stops the refresh timer. No-op if not running.
     */
    public final void stopRefresh() {
        if (refreshTask != null) {
            barProgress = 0;
            barTotal = 0;
            // The task's startTime is set to -1 before it is cancelled.
            refreshTask.startTime = -1;
            Util.cancelTask(refreshTask);
            refreshTask = null;
        }
    }

    /**
     * Activates the owning screen and scrolls its navigator so the selected
     * list item comes into view.
     */
    public final synchronized void ensureSelectedVisible() {
        // With no screen yet, this adopts the app's current one, which also lets paint() draw for
        // it.
        if (screen == null) {
            screen = Browser.instance.util;
        }
        screen.status = 2;
        if (screen.navigator == null || !screen.navigator.loaded || !screen.navigator.ready) {
            // The message is shown whenever the navigator is missing or not fully loaded and
            // ready. Only a missing navigator stops the scrolling below.
            screen.showMessage(Util.getString(17456), null, null);
        }
        if (screen.navigator == null) {
            return;
        }
        clampSelection();
        updateLimit();
        if (selectedIndex != -1 && screen.navigator != null
                && screen.navigator.contentHeight > screen.listHeight) {
            // Example with fontHeight 12: rowHeight is 28 and selectedIndex 5 gives itemBottom
            // 168. If that is past listHeight, the target is 4*28+14 = 126, capped so the view
            // never scrolls beyond contentHeight - listHeight.
            int itemBottom = (selectedIndex + 1) * rowHeight();
            if (itemBottom > screen.listHeight) {
                screen.navigator.scrollTo(0,
                        Util.minInt((selectedIndex - 1) * rowHeight() + (rowHeight() >> 1),
                                screen.navigator.contentHeight - screen.listHeight));
            } else {
                screen.navigator.scrollTo(0, 0);
            }
        }
    }

    /**
     * Computes {@link #screen}{@code .listHeight}: the height left for the list
     * above the bottom detail area.
     */
    public final void updateLimit() {
        // Here + binds tighter than <<, so this subtracts 4*(fontH+3), the four summary rows.
        // Example: fontH 12 reserves 60 px. This matches itemBottomY in paint(), so listHeight =
        // itemBottomY - top; change both together.
        screen.listHeight = ColorUi.screenHeight - ColorUi.bottomBarHeight
                - (Util.fontHeight(0) + 3 << 2)
                - 1
                - screen.top;
    }

    // -----------------------------------------------------------------------
    // Row height helpers
    // -----------------------------------------------------------------------

    /**
     * Returns the pixel height of a single row in the list.
     * The formula accounts for the font height plus a proportional spacing constant.
     */
    public static int rowHeight() {
        // Integer half of the font height plus the font height plus 10, the name row (font
        // height + 3) and the detail row (half + 7) that paint draws; fontHeight 12 gives
        // 6+12+10 = 28.
        return (Util.fontHeight(0) >> 1) + Util.fontHeight(0) + 10;
    }

    // -----------------------------------------------------------------------
    // Paint
    // -----------------------------------------------------------------------

    /**
     * Renders the list panel item area and the bottom detail area.
     *
     * @param g      graphics context
     * @param totalH height of the area cleared before drawing
     */
    public final void paint(Graphics g, int totalH) {
        // Painting is skipped unless this panel belongs to the screen the app currently shows.
        if (Browser.instance.util == null) {
            return;
        }
        if (screen == null || Browser.instance.util != screen) {
            return;
        }

        int fontH = Util.fontHeight(0);
        // Odd size used for the countdown marker and the selection frame
        int markSize = fontH % 2 == 0 ? fontH + 1 : fontH;
        int rowH = fontH + 3;

        // Derived panel geometry
        int panelRight = screen.right - Util.rightMargin;
        int contentW = panelRight - screen.left;
        int panelBottom = ColorUi.screenHeight - ColorUi.bottomBarHeight;
        // Clear item draw area with white
        Util.fillClippedRect(g, screen.left, screen.top, panelRight, totalH, 0x00FFFFFF);
        // Label text right boundary
        int labelRight = panelRight - 1;
        // Vertical draw cursor
        int cursorY = screen.top + 4;
        // Bottom boundary for item drawing
        int itemBottomY = panelBottom - (rowH << 2) - 1;

        // With no item list, only the cleared area is left; hit rects and visible range keep their
        // old values.
        if (AppState.items == null) {
            return;
        }

        clampSelection();
        // Rebuilt on every paint. Each visible name row adds {index, x, y relative to screen.top,
        // width, fontH} as shorts, so hitTest() always matches the last painted layout.
        hitRects.removeAllElements();

        // --- Item loop: draw all visible list entries ---
        cursorY -= screen.navigator.scrollY;
        // Both stay -1 when no name row lands in view, which makes isSelectionVisible() false.
        firstIndex = -1;
        lastIndex = -1;

        for (int i = 0; i < AppState.items.size(); i++) {
            ListItem lt = (ListItem) AppState.items.elementAt(i);
            // Null entries take no space, so later rows move up.
            if (lt == null) {
                continue;
            }

            // Stop if we've reached the bottom bar
            if (cursorY >= itemBottomY) {
                break;
            }

            // Draw item name row (skip if entirely above the visible area)
            if (cursorY > screen.top) {
                // The name row is drawn only when its top lies strictly below screen.top. A row
                // starting at or above the top is skipped even if partly visible, and is not
                // tappable.
                if (firstIndex == -1) {
                    firstIndex = i;
                }
                lastIndex = i;

                if (selectedIndex == i) {
                    g.setColor(Util.palette[3]);
                    g.drawRect(screen.left + 1, cursorY - 1, contentW - 3, markSize + 2);
                    Util.drawGradient(g, screen.left + 2, cursorY,
                            contentW - 3, markSize + 2,
                            Util.palette[7], Util.palette[8]);
                }

                // Store hit rect for this row
                hitRects.addElement(new short[]{
                    (short) i,
                    (short) (screen.left + 1),
                    (short) (cursorY - 1 - screen.top),
                    (short) (contentW - 2),
                    (short) fontH
                });

                // Width available for the name; the countdown marker takes from it below.
                int nameWidth = labelRight - screen.left;

                if (lt.isWaiting() && lt.getCountdown() > 0) {
                    // Countdown pie, shifting from green towards red
                    int angle = -360 * lt.getCountdown() / Util.countdownMax;
                    // The sweep is a fraction of a full turn, and negative means clockwise from 12
                    // o'clock. Example: a countdown at half of countdownMax gives angle -180 and
                    // red 127, so the colour is 0x7F8000.
                    int red = 0xFF & Util.absInt(angle) * 255 / 360;

                    g.setColor(red << 16 | 255 - red << 8);
                    g.fillArc(labelRight - markSize, cursorY,
                            markSize, markSize, 90, angle);

                    g.setColor(14211288);
                    g.drawArc(labelRight - markSize, cursorY,
                            markSize - 1, markSize - 1, 90, 360);

                    // The marker plus 7 px of gap is taken from the name width.
                    nameWidth -= markSize + 7;
                }

                if (lt.hasIcon()) {
                    g.drawImage(ImageBank.images[19], labelRight - 2, cursorY, Graphics.TOP | Graphics.RIGHT);
                }

                // Draw item name text
                setStatusColor(g, lt, selectedIndex == i);

                String displayName = Util.abbreviateText(0, lt.getName(), nameWidth);
                Util.drawString(g, 0, displayName, screen.left + 3, cursorY, Graphics.LEFT | Graphics.TOP);
            }

            // Advance to detail sub-row
            cursorY += rowH;

            // The detail row is dropped when it would start within 6 px of the summary area.
            if (cursorY >= itemBottomY - 6) {
                break;
            }

            // Draw detail row only if below the visible top boundary
            if (cursorY > screen.top) {
                barTotal = lt.getTotal();
                barProgress = lt.getProgress();

                boolean indeterminate = false;
                long dur;
                long pos;

                // A total of zero or less means no known size.
                if (barTotal <= 0) {
                    // A complete item without a total uses its progress as the total, so the bar
                    // is full unless progress is 0.
                    if (lt.isComplete()) {
                        // Complete: full bar
                        barTotal = barProgress;
                    } else {
                        if (lt.isWaiting()) {
                            // Waiting: sweeping animation
                            barTotal = 100;
                            // This advances once for every waiting row painted, so several waiting
                            // rows make the sweep move faster per frame.
                            animPhase = (animPhase + 5) % 100;
                        } else {
                            // Unknown total: bar shows progress against twice its value
                            barTotal = barProgress << 1;
                            // With no progress either, a fixed half bar is shown.
                            if (barTotal <= 0) {
                                animPhase = 50;
                                barProgress = 50;
                                barTotal = 100;
                            }
                        }
                        indeterminate = true;
                    }
                }

                int chevronY = cursorY;
                // Status 2 stacks a second chevron whose first line reuses the last line of the
                // first one.
                if (lt.status == 2) {
                    g.setColor(0x00FF00);
                    chevronY = drawChevron(g, screen.left + 2, chevronY);
                } else if (lt.status == 1) {
                    g.setColor(0xFF0000);
                } else {
                    g.setColor(0xDDDDDD);
                }
                drawChevron(g, screen.left + 2, chevronY);

                if (lt.status == 2) {
                    g.setColor(0x00B200);
                    g.drawLine(screen.left + 2, cursorY + 3,
                            screen.left + 5, cursorY + 6);
                } else if (lt.status == 1) {
                    g.setColor(0xB20000);
                } else {
                    g.setColor(0x9B9B9B);
                }
                g.drawLine(screen.left + 2, cursorY,
                        screen.left + 5, cursorY + 3);

                // Choose progress source (item progress vs animation phase)
                dur = barTotal;
                // Indeterminate bars take their position from the shared animPhase.
                pos = (!indeterminate) ? barProgress : animPhase;

                // Inverted colours only when there is neither a known total nor any progress.
                boolean outline = barProgress > 0 ? false : indeterminate;
                boolean pulse = indeterminate && lt.isWaiting();
                int barX = screen.left + 12;
                int barY = cursorY + 1;
                int barW = labelRight - (screen.left + 12) - 3;
                // Long arithmetic keeps barW*pos from overflowing on large sizes. Example: barW
                // 100, pos 30, dur 60 gives fill 50.
                int fill = (int) (dur == 0 ? 0 : barW * pos / dur);
                drawProgressBar(g, barX, barY, barW, fill, outline, false);

                if (pulse) {
                    // The pulse is a segment 10 px shorter than fill; drawProgressBar draws
                    // nothing when that is 0 or less.
                    drawProgressBar(g, barX, barY, barW, fill - 10, outline, pulse);
                }

                // Outer progress bar frame
                g.setColor(Util.palette[38]);
                g.drawRect(barX, barY, barW, 5);
            }
            // Advance past detail row
            cursorY += (fontH >> 1) + 7;
        }

        // --- Bottom detail area: summary of the currently selected item ---
        Util.drawFramedBox(g, screen.left, itemBottomY, screen.right - 1, rowH << 2);
        if (Util.minWidth == 2) {
            ColorUi.paintOverlay(g, 1);
        }

        // The summary needs a valid selection; the frame above is still drawn without one.
        if (AppState.items.isEmpty() || selectedIndex < 0 || selectedIndex >= AppState.items.size()) {
            return;
        }

        ListItem lt = (ListItem) AppState.items.elementAt(selectedIndex);
        if (lt == null) {
            return;
        }

        setStatusColor(g, lt, false);

        int dl = itemBottomY + 2;
        int dr = screen.left + 3;
        int maxW = labelRight - dr;

        drawLabel(g, lt.getTitle(), dr, dl, maxW);
        dl += rowH;

        // The retry line appears only for waiting items. At most four lines result, matching the
        // rowH<<2 frame height.
        if (lt.isWaiting()) {
            drawLabel(g, Util.concat3(Util.getString(371),
                    Util.formatValue(lt.getRetryTime()), Util.getString(925)), dr, dl, maxW);
            dl += rowH;
        }

        drawLabel(g, lt.getInfo(), dr, dl, maxW);
        dl += rowH;

        if (lt.isFailed()) {
            drawLabel(g, Util.getString(684), dr, dl, maxW);
        } else if (lt.isPaused()) {
            drawLabel(g, Util.getString(38), dr, dl, maxW);
        } else if (!lt.isComplete()) {
            drawLabel(g, lt.getStatusText(), dr, dl, maxW);
        } else {
            drawLabel(g, Util.getString(0), dr, dl, maxW);
        }
    }

    // -----------------------------------------------------------------------
    // Drawing helpers
    // -----------------------------------------------------------------------

    /**
     * Sets the text colour for the given {@link ListItem} state from the palette;
     * a selected row uses the inverse of the selection colour.
     *
     * @param g        graphics context
     * @param lt       list item
     * @param selected true when this row is the current selection
     */
    private static void setStatusColor(Graphics g, ListItem lt, boolean selected) {
        int color;
        if (lt.isComplete()) {
            // Masking drops the top byte from the palette entry. A selected row instead uses the
            // bitwise inverse of palette[7], the highlight gradient's start colour.
            color = Util.palette[63] & 0x00FFFFFF;
        } else if (lt.isFailed()) {
            color = Util.palette[65] & 0x00FFFFFF;
        } else if (lt.isPaused()) {
            color = Util.palette[64] & 0x00FFFFFF;
        } else {
            color = Util.palette[66] & 0x00FFFFFF;
        }
        g.setColor(selected ? ~Util.palette[7] : color);
    }

    /**
     * Draws four horizontal lines of decreasing length, each one pixel lower
     * and further right than the last.
     * Returns the y coordinate of the last line.
     */
    private static int drawChevron(Graphics g, int x, int y) {
        // j runs 6, 4, 2, 0, giving lines 7, 5, 3 and 1 px long.
        for (int j = 6; j >= 0; j -= 2) {
            g.drawLine(x, y, x + j, y);
            x++;
            y++;
        }
        // Example: y 40 draws lines at 40 to 43 and returns 43.
        return --y;
    }

    /** Clamps {@code selectedIndex} to [0, items.size()-1]; -1 when list empty. */
    private void clampSelection() {
        if (AppState.items == null || AppState.items.isEmpty()) {
            selectedIndex = -1;
            return;
        }
        // For example, 7 with three items becomes 2, and -1 becomes 0.
        selectedIndex = Util.maxInt(Util.minInt(selectedIndex, AppState.items.size() - 1), 0);
    }

    /** Returns {@code true} if the selected item is within the visible item range. */
    public final boolean isSelectionVisible() {
        return selectedIndex != -1 && selectedIndex >= firstIndex && selectedIndex <= lastIndex;
    }

    /**
     * Updates {@code selectedIndex} based on a tap at (x, y).
     *
     * @return the tapped row index, or -1 if no item was hit
     */
    public final int hitTest(int x, int y) {
        // x is absolute but y is relative to screen.top, as the rects were stored. Edges count as
        // hits.
        short hit = -1;
        for (int i = 0; i < hitRects.size(); i++) {
            short[] r = (short[]) hitRects.elementAt(i);
            if (x >= r[1] && x <= r[1] + r[3]
                    && y >= r[2] && y <= r[2] + r[4]) {
                hit = r[0];
                break;
            }
        }
        // A miss clears the selection to -1.
        selectedIndex = hit;
        return hit;
    }

    /** Truncates a label to {@code maxWidth} using {@link Util#truncateToWidth} and draws it. */
    private static void drawLabel(Graphics g, String text, int x, int y, int maxWidth) {
        Util.drawString(g, 0, Util.truncateToWidth(text, maxWidth, false), x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Requests a page load on a background thread and waits until the thread completes.
     *
     * @param url         URL to load
     * @param referrer    referrer / title string
     */
    public final void loadAndWait(String url, String referrer) {
        bgUrl = url;
        bgTitle = referrer;
        bgRunning = true;
        try {
            // The wait below times out every 50 ms, so waking does not depend on the notify in
            // run() getting through.
            Util.startThread(this);
            while (true) {
                try {
                    synchronized (waitLock) {
                        waitLock.wait(50L);
                    }
                } catch (Exception e) {
                }
                if (!bgRunning) {
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Thread body for {@link #loadAndWait}: calls {@link Browser#loadUrl} then
     * notifies the waiting thread.
     */
    public final void run() {
        // The title comes first and the URL second.
        Browser.instance.loadUrl(bgTitle, bgUrl);
        bgRunning = false;
        try {
            synchronized (waitLock) {
                waitLock.notify();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws a progress bar.
     *
     * @param g        graphics context
     * @param x        pixel X
     * @param y        pixel Y
     * @param w        total bar width
     * @param fill     filled width
     * @param inverted if true, the filled part uses inverted colours
     * @param pulsing  if true, only the moving pulse segment is drawn
     */
    private static void drawProgressBar(Graphics g, int x, int y, int w, int fill,
            boolean inverted, boolean pulsing) {
        // Width is fill+1, so a fill of 0 still draws a 1 px sliver. A negative fill draws no
        // filled part.
        if (!pulsing && fill >= 0) {
            // Filled part
            Util.drawGradient(g, x, y, fill + 1, 6, inverted ? ~Util.palette[38] : Util.palette[38], inverted ? ~Util.palette[39] : Util.palette[39]);
        }

        int remaining = w - fill;
        // && binds before ||, so this is (empty part exists and not pulsing) or (pulsing with
        // positive fill).
        if (remaining > 0 && !pulsing || pulsing && fill > 0) {
            if (pulsing) {
                Util.drawGradient(g, x, y, fill, 6, Util.palette[29], Util.palette[30]);
            } else {
                // Empty part with a shaded edge
                Util.drawGradient(g, x + fill, y, remaining, 6, Util.palette[29], Util.palette[30]);
                // The shaded edge needs 1, 2 or 3 px of empty width, so it never draws over the
                // filled part.
                int barRight = w + x;
                if (remaining > 0) {
                    g.setColor(Util.palette[32]);
                    g.drawLine(x + fill, y, x + fill, y + 5 - 1);
                }
                if (remaining >= 2) {
                    g.setColor(Util.palette[33]);
                    g.drawLine(x + fill + 1, y, x + fill + 1, y + 5 - 1);
                    g.drawLine(x + fill + 1, y, barRight, y);
                }
                if (remaining >= 3) {
                    g.setColor(Util.palette[34]);
                    g.drawLine(x + fill + 2, y + 1, x + fill + 2, y + 5 - 1);
                    g.drawLine(x + fill + 2, y + 1, barRight, y + 1);
                }
            }
        }
    }
}
