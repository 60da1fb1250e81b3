/**
 * Worker thread whose action is chosen by the constructor that built it.
 */
public final class BackgroundTask extends Thread {

    /** Screen shown by the default and mode 4 actions. */
    public  Util        owner;
    /** EditForm to refresh (mode 2 only); {@code null} otherwise. */
    private EditForm    inputField;
    /** ImageBank whose owner receives the overlay messages (modes -1/1/3). */
    private ImageBank   imageBank;
    /** Action discriminator: 0 = open URL, -1 = upload result, 1 = failure overlay, 2 = input refresh, 3 = body overlay, 4 = exit check. */
    private int         mode;
    /** URL or path used by modes 0, -1 and 3. */
    private String      url;
    /** Overlay body for mode 3; null otherwise. */
    private String      body;
    /** Latest mode 4 instance; used by the exit wait loop. */
    public static BackgroundTask current;

    /**
     * When {@code true}, the worker calls {@link ColorUi#quit()}
     * once the exit dialog has closed.
     */
    public boolean exitWhenDone;

    /** {@inheritDoc} */
    public final void run() {
        // Mode stays 0 for the first constructor, since only the others assign it.
        switch (mode) {
            case 4:
                runExitCheck();
                return;
            case 3:
                showBodyOverlay();
                return;
            case 2:
                refreshInputField();
                return;
            case 1:
                imageBank.owner.showMessage(Util.concat2("overlay:", Util.getString(60)),
                        imageBank.overlayTarget, "s=0");
                return;
            case -1:
                showUploadResult();
                return;
            default:
                break;
        }
        // Default: screen swap + Navigator fetch.
        Browser.instance.showScreen(owner);
        Browser.instance.navigator.title = ColorUi.pageTitle;
        Browser.instance.navigator.openResource(url);
    }

    /**
     * Mode {@code -1}: when the URL matches the bank's suffix, shows the
     * success overlay carrying the last path segment; then clears the
     * bank's busy flag.
     */
    private void showUploadResult() {
        if (FileSystem.compareTail(url, imageBank.urlSuffix)) {
            // With no slash, lastIndexOf gives -1 and the whole URL is used.
            String pathSuffix = url.substring(url.lastIndexOf('/') + 1);
            imageBank.owner.showMessage(Util.concat2("overlay:", Util.getString(60)),
                    imageBank.overlayTarget, new StringBuffer().append("s=1&u=").append(pathSuffix).toString());
        }
        // The busy flag is cleared whether or not the suffix matched.
        imageBank.busy = false;
    }

    /**
     * Mode {@code 3}: records the root of a file path unless it is locked,
     * then shows the overlay with {@link #body}.
     */
    private void showBodyOverlay() {
        // A locked root is never overwritten.
        if (!FileSystem.rootLocked && Util.isFilePath(url)) {
            FileSystem.currentRoot = MediaIo.rootOf(url);
        }
        imageBank.owner.showMessage(Util.concat2("overlay:", Util.getString(60)),
                imageBank.overlayTarget, body);
    }

    /**
     * Mode {@code 2}: puts the text from {@link EditForm#getPendingText()}
     * back into the field.
     */
    private void refreshInputField() {
        inputField.setString(inputField.getPendingText());
    }

    /**
     * Mode {@code 4}: if bookmark lists have unsaved changes, shows a dialog
     * and waits until it closes; then either quits via {@link ColorUi#quit()}
     * or returns to the owner screen.
     */
    private void runExitCheck() {
        // Without confirmOnExit or pending changes, exitWhenDone keeps the true set by the
        // constructor, so the task quits once dialogOpen is false.
        if (Util.confirmOnExit && Browser.instance != null) {
            boolean hasPending = (Util.bookmarkList != null && Util.bookmarkList.changed)
                    || (Util.speedDialTree != null && Util.speedDialTree.changed);
            if (hasPending) {
                Browser.instance.showScreen(owner);
                Util.dialogOpen = true;
                // Once cleared here, the task quits only if exitWhenDone becomes true again before
                // dialogOpen clears.
                exitWhenDone = false;
                Browser.instance.showDialog(Util.concat2("dialog:", Util.getString(531)));
            }
        }
        // Wait until the dialog has closed.
        while (Util.dialogOpen) {
            // This sleeps on the static current, the latest mode 4 task, which may not be this
            // one.
            Util.sleepFor(current, 500);
        }
        if (exitWhenDone) {
            ColorUi.quit();
            current = null;
        } else {
            Browser.instance.showScreen(owner);
        }
    }

    /** Default mode: shows {@code owner} and opens {@code url} in the navigator. */
    public BackgroundTask(Util owner, final String url) {
        this.owner = owner;
        this.url = url;
    }

    /** Mode {@code -1}: upload result for {@code url}. */
    public BackgroundTask(final ImageBank imageBank, final String url) {
        this.mode = -1;
        this.imageBank = imageBank;
        this.url = url;
    }

    /** Mode {@code 1}: failure overlay. */
    public BackgroundTask(final ImageBank imageBank) {
        this.mode = 1;
        this.imageBank = imageBank;
    }

    /** Mode {@code 3}: overlay with the given body. */
    public BackgroundTask(final ImageBank imageBank, final String url, final String body) {
        this.mode = 3;
        this.imageBank = imageBank;
        this.url = url;
        // A null body leaves the field null.
        if (body != null) {
            this.body = body;
        }
    }

    /** Mode {@code 2}: input field refresh. */
    public BackgroundTask(EditForm inputField) {
        this.mode = 2;
        this.inputField = inputField;
    }

    /** Mode {@code 4}: exit check; becomes {@link #current}. */
    public BackgroundTask(Util owner) {
        this.mode = 4;
        this.exitWhenDone = true;
        // Each new mode 4 task replaces the previous one here.
        BackgroundTask.current = this;
        this.owner = owner;
    }
}
