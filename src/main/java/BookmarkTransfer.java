import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Handles bookmark import and export operations.
 * Implements CommandListener for the import selection screen.
 */
public final class BookmarkTransfer implements Runnable, CommandListener {

        private final Command okCommand;
        private final Command backCommand;
        private final Command nextCommand;
        private final Command prevCommand;
        private final Command cancelCommand;
        private List bookmarkList;
        public MediaIo session;

        private int pageStart;
        private int pageEnd;
        private int totalCount;
        private boolean cancelled;
        public int imageMode;
        private short[] imageIndexes;
        public static Object lock = new Object();
        private int taskType;
        private byte retryCount;
        private Thread worker;

        private static int addedCount = 0;
        private static int skippedCount  = 0;

        public BookmarkTransfer(MediaIo session) {
                this.session = session;
                okCommand = new Command(Util.getString(18), Command.OK, 1);
                backCommand = new Command(Util.getString(1), Command.BACK, 0);
                nextCommand = new Command(Util.getString(382), Command.SCREEN, 0);
                prevCommand = new Command(Util.getString(383), Command.SCREEN, 0);
                cancelCommand = new Command(Util.getString(1), Command.SCREEN, 0);
        }

        /**
         * Parse HTML bookmarks file.
         */
        private Vector parseHtml(char[] text) throws IOException {

                if (text == null || text.length == 0) {
                        return null;
                }

                String dataTag = "ata";
                String nameAttr = "nam";
                String valueAttr = "val";
                String imgTag = "mg";
                String paramTag = "ar";

                int len = text.length;
                Vector result = new Vector(0);
                StringBuffer buf = new StringBuffer(0);
                StringBuffer titleBuf = new StringBuffer(0);
                StringBuffer srcBuf = new StringBuffer(0);
                Integer valInt = new Integer(0);
                Integer valCharC = new Integer('a');
                Integer valLng = new Integer(0);
                byte[] defaultDat7 = new byte[16];
                byte[] defaultDat8 = new byte[16];
                StringBuffer pathBuf = new StringBuffer(0);
                StringBuffer tmpBuf = new StringBuffer(0);
                int i = 0;
                Object[] entry = new Object[10];

                entry[0] = buf.toString();
                entry[1] = titleBuf.toString();
                entry[2] = null;
                entry[3] = new Integer(0);
                entry[4] = valInt;
                entry[5] = valCharC;
                entry[6] = valLng;
                entry[7] = defaultDat7;
                entry[8] = defaultDat8;
                entry[9] = pathBuf.toString();

                // once set, all following entries are stored without a path (9 elements)
                boolean shortEntries = false;
                int isMatch = 0;
                for (;;) {
                        if (cancelled) {
                                return null;
                        }
                        char ch;
                        if ((ch = text[i]) == '\n') {
                                if (buf.length() != 0 || titleBuf.length() != 0) {
                                        if (entry.length == 10
                                                && ((String) entry[9]).length()==0) {

                                                        entry[9] = "/";
                                        }
                                        if (entry.length == 10 &&
                                                (shortEntries || isMatch != 0)) {

                                                Object[] trimmed = new Object[9];
                                                System.arraycopy(entry, 0, trimmed, 0, 9);
                                                entry = trimmed;
                                        }
                                        result.addElement(entry);
                                        titleBuf.setLength(0);
                                        buf.setLength(0);
                                        srcBuf.setLength(0);
                                        pathBuf.setLength(0);
                                        entry = new Object[(shortEntries || isMatch != 0) ? 9 : 10];
                                        entry[0] = buf.toString();
                                        entry[1] = titleBuf.toString();
                                        entry[2] = null;
                                        entry[3] = new Integer(0);
                                        entry[4] = valInt;
                                        entry[5] = valCharC;
                                        entry[6] = valLng;
                                        entry[7] = defaultDat7;
                                        entry[8] = defaultDat8;
                                        if (entry.length == 10) {
                                                entry[9] = pathBuf.toString();
                                        }
                                }
                                pathBuf.setLength(0);
                        }
                        if (ch == '<') {
                                switch (text[i + 1]) {
                                        case 'a':
                                        case 'A':
                                                if (text[i + 2] == ' ' && text[i + 3] != '\n') {
                                                        while (text[i] != '"' && text[i] != '\n') {
                                                                i++;
                                                        }
                                                        ++i;
                                                        while (text[i] != '"' && text[i] != '\n') {
                                                                buf.append(text[i]);
                                                                i++;
                                                        }
                                                        String link = buf.toString();
                                                        entry[0] = "op:bkmfolder".equals(link) ? Util.getString(903) : link;
                                                        if (link.startsWith("search:")) {
                                                                isMatch = 1;
                                                        }
                                                        while (text[i] != '>') {
                                                                i++;
                                                        }
                                                        ++i;
                                                        while (text[i] != '<') {
                                                                titleBuf.append(text[i]);
                                                                i++;
                                                        }
                                                        entry[1] = titleBuf.toString();
                                                }
                                                break;
                                        case 'p':
                                        case 'P':
                                                if (matchTag(text, paramTag, i + 2)) {
                                                        i += 15;
                                                        while (!matchTag(text, valueAttr, i) && text[i+3] != '\n') {
                                                                i++;
                                                        }
                                                        i += 4;
                                                        while (text[i] != '"' && text[i] != '\n') {
                                                                i++;
                                                        }
                                                        ++i;
                                                        StringBuffer buf2 = new StringBuffer();
                                                        while (text[i] != ':' && text[i] != '\n') {
                                                                buf2.append(text[i]);
                                                                i++;
                                                        }

                                                        int flags;
                                                        if ((flags = Util.parseFlags(buf2.toString())) < 8) {
                                                                flags |= 8;
                                                        }
                                                        entry[3] = new Integer(flags);
                                                        i--;
                                                        if (text[i + 1] == ':') {
                                                                i++;
                                                                ++i;
                                                                while (text[i] != '"' && text[i] != '\n') {
                                                                        pathBuf.append(text[i]);
                                                                        i++;
                                                                }
                                                                if (shortEntries || (pathBuf.length() == 0 && isMatch == 0)) { shortEntries = true; break; }
                                                                else if (isMatch != 0) break;
                                                                entry[9] = pathBuf.toString();
                                                        } else {
                                                                entry[9] = "/";
                                                        }
                                                        if (FileTree.isSpecialEntry(entry)) {
                                                            entry[3] = new Integer(12);
                                                        }

                                                }
                                                break;
                                        case 'd':
                                        case 'D':
                                                if (matchTag(text, dataTag, i + 2)) {
                                                        while (!matchTag(text, nameAttr, i) && text[i+3] != '\n') {
                                                                i++;
                                                        }
                                                        i += 4;
                                                        while (text[i] != '"' && text[i] != '\n') {
                                                                i++;
                                                        }
                                                        ++i;
                                                        StringBuffer buf2 = new StringBuffer();
                                                        while (text[i] != '"' && text[i] != '\n') {
                                                                buf2.append(text[i]);
                                                                i++;
                                                        }
                                                        while (!matchTag(text, valueAttr, i) && text[i+3] != '\n') {
                                                                i++;
                                                        }
                                                        i += 4;
                                                        while (text[i] != '"' && text[i] != '\n') {
                                                                i++;
                                                        }
                                                        ++i;
                                                        StringBuffer buf3 = new StringBuffer();
                                                        while (text[i] != '"' && text[i] != '\n') {
                                                                buf3.append(text[i]);
                                                                i++;
                                                        }
                                                        int intType = Integer.parseInt(buf2.toString().substring(3));
                                                        switch (intType) {
                                                                case 4:
                                                                case 5:
                                                                case 6:
                                                                        entry[intType] = new Integer(Integer.parseInt(buf3.toString()));
                                                                        break;
                                                                case 7:
                                                                case 8:
                                                                        entry[intType] = Util.hexToBytes(buf3.toString());
                                                                        break;
                                                        }
                                                }
                                                break;
                                        case 'i':
                                        case 'I':
                                                if (matchTag(text, imgTag, i + 2)) {
                                                        while (!matchTag(text, "src", i) && text[i+3] != '\n') {
                                                                i++;
                                                        }
                                                        while (text[i] != '"' && text[i] != '\n') {
                                                                i++;
                                                        }
                                                        ++i;
                                                        while (text[i] != '"' && text[i] != '\n') {
                                                                srcBuf.append(text[i]);
                                                                i++;
                                                        }
                                                        String src;
                                                        if ((src = srcBuf.toString())==null || src.length() < 5) {
                                                            entry[2] = null;
                                                            break;
                                                        }

                                                        tmpBuf.setLength(0);
                                                        if (src.toLowerCase().startsWith("data:image/png;base64,")) {
                                                                showProgress(Util.getString(528));
                                                                try {
                                                                        entry[2] = Util.base64Decode(src.substring(22).getBytes());
                                                                } catch (Throwable t) {
                                                                }
                                                        } else {
                                                                showProgress(tmpBuf.append(Util.getString(528)).append('\n').append(src).toString());
                                                                tmpBuf.setLength(0);
                                                                if (hasParentSegment(src)) {
                                                                        entry[2] = null;
                                                                } else {
                                                                        entry[2] = (byte[]) readFile(tmpBuf.append(session.getBaseDir()).append(src).toString(), 2);
                                                                }
                                                        }
                                                        tmpBuf.setLength(0);
                                                        showProgress(Util.getString(385));
                                                }
                                        default:
                                                break;
                                }
                        }

                        if (++i >= len) {
                                break;
                        }
                }

                Browser.instance.hideProgress();
                return result;
        }

        private static boolean hasParentSegment(String path) {
                String lower = path.toLowerCase();
                StringBuffer norm = new StringBuffer(lower.length());
                for (int n = 0; n < lower.length(); n++) {
                        char c = lower.charAt(n);
                        if (c == '%' && n + 2 < lower.length() && lower.charAt(n + 1) == '2'
                                && (lower.charAt(n + 2) == 'e' || lower.charAt(n + 2) == 'f')) {
                                norm.append(lower.charAt(n + 2) == 'e' ? '.' : '/');
                                n += 2;
                        } else {
                                norm.append(c == '\\' ? '/' : c);
                        }
                }
                String p = norm.toString();
                int start = 0;
                while (start <= p.length()) {
                        int end = p.indexOf('/', start);
                        if (end < 0) {
                                end = p.length();
                        }
                        if (end - start == 2 && p.charAt(start) == '.' && p.charAt(start + 1) == '.') {
                                return true;
                        }
                        start = end + 1;
                }
                return false;
        }

        private static boolean matchTag(char[] data, String tag, int offset) {
                if (data[offset] != tag.charAt(0) &&
                    data[offset] != Util.otherCase(tag.charAt(0))
                        || data[offset + 1] != tag.charAt(1) &&
                           data[offset + 1] != Util.otherCase(tag.charAt(1))) {

                        return false;
                }

                return true;
        }

        private Vector buildHtml(Vector primary, Vector speedDials, Vector searches) {
                if (primary == null || primary.isEmpty()) {
                        return null;
                }

                int count1 = primary.size();
                int count2 = speedDials != null ? speedDials.size() : 0;
                int count3 = searches != null ? searches.size() : 0;
                int total = count1 + (speedDials != null ? count2 : 0) + (searches != null ? count3 : 0);
                Vector vector = new Vector(0);
                StringBuffer[] buf = new StringBuffer[total + 2];
                buf[0] = new StringBuffer("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n<!--This is generated file from Opera Mini mod v.4.20.\nIt will be read and overwritten.\nDo Not Edit! -->\n<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n<DL><P>\n");
                buf[buf.length - 1] = new StringBuffer().append("</DL><P>");
                int k = 0;
                imageIndexes = new short[total];

                try {
                        for (int j = 0; j < total; j++) {
                                if (cancelled) {
                                    return null;
                                }
                                String link;
                                String label;
                                String targetPath;
                                int type;
                                buf[j + 1] = new StringBuffer("<DT><img src=\"");
                                Object[] entry;
                                if (j < count1) {
                                        entry = (Object[]) primary.elementAt(j);
                                }
                                else if (j >= count1 && j < count1 + count2) {
                                        entry = (Object[]) speedDials.elementAt(j - count1);
                                }
                                else {
                                        entry = (Object[]) searches.elementAt(j - count1 - count2);
                                }
                                if (FileTree.isSpecialEntry(entry)) {
                                        vector.addElement(null);
                                        imageIndexes[j] = 0;
                                        buf[j + 1].setLength(0);
                                        continue;
                                }
                                if (((String) entry[0]).startsWith("0/") || ((String) entry[0]).startsWith("1/")) {
                                        link = ((String) entry[0]).substring(2);
                                }
                                else {
                                        link = (String) entry[0];
                                }
                                label = (String) entry[1];
                                byte[] icon;
                                if ((icon = (byte[]) entry[2]) != null && icon.length > 0) {
                                } else {
                                    icon = null;
                                }

                                if ((type = ((Integer) entry[3]).intValue()) == 12 || type == 10) {
                                        link = "op:bkmfolder"; // url for special entries
                                }
                                targetPath = j < count1 ? (String) entry[9] : "";
                                vector.addElement(icon);
                                if (type != 12 && type != 10) {
                                        k++;
                                        if (imageMode == 1 && icon != null) {
                                                buf[j + 1].append(k).append(".png");
                                                imageIndexes[j] = (short) k;
                                        } else if (imageMode == 2 && icon != null){
                                                buf[j + 1].append("data:image/png;base64,").append(new String(Util.base64Encode(icon, icon.length)));
                                                imageIndexes[j] = 0;
                                        }
                                } else {
                                    imageIndexes[j] = 0;
                                }
                                buf[j + 1].append("\" alt=\"\" width=\"12\" height=\"12\" /><A HREF=\"").append(link).append("\">").append(label).append("</A><PARAM NAME=\"fav\" VALUE=\"").append(type >= 8 ? type - 8 : type).append(':').append(targetPath).append("\">").append("<DATA NAME=\"dat4\" VALUE=\"").append(Util.getIntAt(entry, 4)).append("\">").append("<DATA NAME=\"dat5\" VALUE=\"").append(Util.getIntAt(entry, 5)).append("\">").append("<DATA NAME=\"dat6\" VALUE=\"").append(Util.getIntAt(entry, 6)).append("\">");
                                buf[j + 1].append("<DATA NAME=\"dat7\" VALUE=\"");
                                for (int i = 0; entry[7] != null && i < ((byte[]) entry[7]).length; i++) {
                                        buf[j + 1].append(Util.toHexByte(((byte[]) entry[7])[i]));
                                }
                                buf[j + 1].append("\">");
                                buf[j + 1].append("<DATA NAME=\"dat8\" VALUE=\"");
                                for (int i = 0; entry[8] != null && i < ((byte[]) entry[8]).length; i++) {
                                        buf[j + 1].append(Util.toHexByte(((byte[]) entry[8])[i]));
                                }
                                buf[j + 1].append("\">").append('\n');
                        }

                        vector.addElement(buf);
                }
                catch (Throwable e) {
                }

                return vector;
        }

        /**
         * Export bookmarks to file.
         */
        private void exportBookmarks(Vector primary, Vector speedDials, Vector searches, String fileName) throws IOException {
                Util.freeMemory();
                showProgress(Util.concat2(Util.getString(384), Util.getString(385)));
                Vector vector;
                if ((vector = buildHtml(primary, speedDials, searches)) == null || vector.isEmpty() || imageIndexes == null || imageIndexes.length == 0) {
                        Browser.instance.hideProgress();
                        session.onFailure();
                        return;
                }
                int size = vector.size();

                showProgress(Util.getString(386));
                StringBuffer buf = new StringBuffer(0);
                if (saveToFile(vector.elementAt(size - 1), buf.append(session.getBaseDir()).append(fileName).toString(), 1)) {
                        if (imageMode == 1) {
                                short index;
                                for (int i = 0; i < size - 1; i++) {
                                        if (cancelled) {
                                                Browser.instance.hideProgress();
                                                session.onFailure();
                                                return;
                                        }
                                        if ((index = imageIndexes[i]) == 0) {
                                                continue;
                                        }
                                        buf.setLength(0);
                                        showProgress(buf.append(Util.getString(387)).append('\n').append(Integer.toString(i + 1)).append('/').append(Integer.toString(size - 1)).toString());
                                        buf.setLength(0);
                                        saveToFile(vector.elementAt(i), buf.append(session.getBaseDir()).append(index).append(".png").toString(), 2);
                                }

                        }
                        Browser.instance.setIdle(false, Browser.instance.appState);
                        session.onSuccess();
                        Browser.instance.showScreen(8200);
                }
                else {
                        Browser.instance.setBusy(false, Browser.instance.appState);
                        session.onFailure();
                }
                Browser.instance.hideProgress();
                Util.bookmarkList.flagged = false;
        }

        /**
         * Serialize data to file.
         *
         * @param mode  mode: 1 = HTML, 2 = binary
         */
        private static boolean saveToFile(Object data, String path, int mode) throws IOException {

                Connection connection = Util.pageSlots[Browser.instance.appState.viewerIndex].openConnection(Util.concat2("file:///", path), 3);
                StringBuffer buf = new StringBuffer(0);
                StringBuffer buf2 = new StringBuffer(0);

                if (mode == 1) { // HTML
                        int i;
                        StringBuffer[] buffers = (StringBuffer[])data;
                        int length = buffers.length;
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(out);

                        for (i = 0; i < length; i++) {
                                buf.setLength(0);
                                buf2.setLength(0);
                                showProgress(
                                        buf
                                            .append(Util.getString(386))
                                            .append('\n')
                                            .append(
                                                    i != 0 && i != length - 1
                                                        ? buf2.append(Integer.toString(i)).append('/').append(length - 2).toString()
                                                        : "").toString());
                                char[] text;
                                byte[] encoded = new byte[Util.encodeUtf8(text = buffers[i].toString().toCharArray(), text.length, null, true)];

                                Util.encodeUtf8(text, text.length, encoded, false);
                                try {
                                        dos.write(encoded);
                                }
                                catch (IOException e) {
                                        return false;
                                }
                        }

                        Util.pageSlots[Browser.instance.appState.viewerIndex].writeAll(connection, out.toByteArray());
                }
                else { // binary
                        byte[] bytes;
                        if ((bytes = (byte[]) data) != null && bytes.length > 0) {
                                Util.pageSlots[Browser.instance.appState.viewerIndex].writeAll(connection, bytes);
                        }
                }
                Browser.instance.hideProgress();

                return true;
        }

        /**
         * Read file with bookmarks for import and store its entries.
         */
        private void importFile(String fileName) throws IOException {
                if (!fileName.toLowerCase().endsWith(".htm")) {
                        return;
                }

                Util.bookmarkList.setFlagged(true);

                Util.freeMemory();

                showProgress(Util.concat2(Util.getString(384), Util.getString(388)));

                char[] text;
                if ((text = (char[]) readFile(Util.concat2(session.getBaseDir(), fileName), 1)) != null) {
                        if (cancelled) {
                                session.onFailure();
                                return;
                        }
                        showProgress(Util.getString(385));
                        Vector result;
                        if ((result = parseHtml(text)) == null) {
                                session.onFailure();
                                return;
                        }
                        storeBookmarks(result, false);
                        Util.bookmarkList.flagged = false;
                        Browser.instance.hideProgress();
                }
        }

        /**
         * Read serialized data from file.
         */
        private static Object readFile(String path, int mode) throws IOException {
                if (path == null || path.length() < 4) return null;
                Connection connection = Util.pageSlots[Browser.instance.appState.viewerIndex].openConnection(Util.concat2("file:///", path), 1);
                if (!Util.pageSlots[Browser.instance.appState.viewerIndex].isOpen(connection)) {
                    return null;
                }

                int size = (int) Util.pageSlots[Browser.instance.appState.viewerIndex].getSize(connection);
                byte[] bytes = Util.pageSlots[Browser.instance.appState.viewerIndex].readAll(connection);

                if (mode == 1) { // html
                        char[] text = new char[size];

                        Util.decodeUtf8(bytes, 0, bytes.length, text);
                        return text;
                }
                // binary:
                return bytes;
        }

        /**
         * Store parsed bookmark entries into the bookmark list.
         */
        private static void storeBookmarks(Vector entries, boolean postImport) {
                if (entries == null || entries.isEmpty()) {
                        return;
                }

                Util.bookmarkList.setFlagged(true);
                Util.bookmarkList.clearSelection(true);
                StringBuffer buf = new StringBuffer(0);
                int itemsTotal = entries.size();
                int i;
                boolean special;
                special = false;
                if (postImport || Util.bookmarkList.mergeImport) {
                        for (i = 0; i < itemsTotal; i++) {
                                Object[] entry;
                                if ((entry = (Object[]) entries.elementAt(i)).length == 10) {
                                        if (Util.bookmarkList.mergeImport && !postImport) {
                                                buf.setLength(0);
                                                entry[9] = buf.append(Util.bookmarkList.getPath(Browser.instance.appState.depth))
                                                        .append(entry[9] != null && ((String) entry[9]).length() > 1
                                                            ? ((String) entry[9]).substring(1)
                                                            : "")
                                                        .toString();
                                        }
                                        boolean isFolder = Util.getEntryType(entry) == 12 ||
                                                Util.getEntryType(entry) == 10;

                                        if ((!isFolder &&
                                                !FileTree
                                                    .findDuplicates(Util.bookmarkList.entries, entry, -1)
                                                    .isEmpty())
                                                || isFolder &&
                                                FileTree.containsEntry(Util.bookmarkList.entries,
                                                                       (String) entry[1],
                                                                       (String) entry[9]))
                                        {
                                                ++skippedCount;
                                                continue;
                                        }
                                        Util.bookmarkList.addEntry(entry);
                                        ++addedCount;
                                } else {
                                        ++skippedCount;

                                }
                        }
                }
                else {
                        FileTree fileTree;
                        (fileTree = Util.bookmarkList).entries.removeAllElements();
                        fileTree.setFlagged(true);

                        int speedDialIndex = -1;
                        Util.speedDialList.removeAllElements();
                        Util.resetSpeedDial();

                        for (i = 0; i < itemsTotal; i++) {
                                Object[] entry;
                                if ((entry = (Object[]) entries.elementAt(i)).length == 10) {
                                    Util.bookmarkList.addEntry(entry);
                                    ++addedCount;
                                }
                                else {
                                        if (!((String) entry[0]).startsWith("search:")) {
                                                Util.speedDialList.setElementAt(entry, ++speedDialIndex);
                                                ++addedCount;

                                        } else {
                                                if (!special) {
                                                    Util.defaultTargets.removeAllElements();
                                                    special = true;
                                                }
                                                Util.defaultTargets.addElement(entry);
                                        }
                                }
                        }
                        Util.bookmarkList.rememberPath("/", true, -1);
                }
                FileTree.normalizeEntries(Util.bookmarkList.entries);

                Util.flushVector(Util.bookmarkList.entries, true);
                Util.flushVector(Util.speedDialList, true);

                if (special) {
                        Util.flushVector(Util.defaultTargets, true);
                }

                if (ColorUi.colorMode != ColorUi.defaultColorMode) {
                        Browser.instance.util.showMessage(Util.getString(49), null, null);
                }
                Browser.instance.appState.gotoItem(-1, 0);
                Util.refreshListView(Util.getVectorCode(Util.bookmarkList.entries));
                Util.refreshListView(Util.getVectorCode(Util.speedDialList));
        }

        private static void showProgress(String message) {
                Browser.instance.setBusy(false, Browser.instance.appState);
                lock = new Object();
                Browser.instance.progressTitle = message;
                Browser.instance.progressMessage = Util.concat2(Util.getString(389), "...");
                Util.startThread(new Container((byte)99));
                try {
                        synchronized (lock) {
                                lock.wait(200L);
                        }
                } catch (Exception x) {}
                lock = null;
                Browser.instance.progressTitle = null;
                Browser.instance.progressMessage = null;
        }

        public static void dismissProgress() {
                try {
                        synchronized (lock) {
                                lock.notify();
                        }
                } catch (Exception x) {}
        }

        // CommandListener
        /**
         * Handle user input from import screen.
         * @param command the Command activated by the user.
         * @param displayable the Displayable
         */
        public final void commandAction(Command command, Displayable displayable) {
                if (command == okCommand) {
                        saveSelection();
                        Vector stringsVector = new Vector(totalCount);
                        for (int i = 0; i < totalCount; i++) {
                                Object[] properties;
                                if (((byte[]) null)[i] != 0) {
                                        (properties = new Object[5])[0] = ((String[]) ((Vector) null).elementAt(i))[0];
                                        properties[1] = ((String[]) ((Vector) null).elementAt(i))[1];
                                        properties[2] = null;
                                        properties[3] = new Byte((byte) 0);
                                        properties[4] = Util.bookmarkList.getPath(Browser.instance.appState.depth);
                                        stringsVector.addElement(properties);
                                }
                        }
                        Util.show(Browser.instance);
                        storeBookmarks(stringsVector, true);
                        return;
                }
                else if (command == backCommand) {
                        Util.show(Browser.instance);
                        return;
                }
                else if (command == nextCommand) {
                        saveSelection();
                        pageStart += 25;
                        showList();
                        return;
                }
                else if (command == prevCommand) {
                        saveSelection();
                        pageStart -= 25;
                        showList();
                        return;
                }
                else if (command == cancelCommand) {
                        cancelled = true;
                        if (worker != null) {
                                worker.setPriority(Thread.MIN_PRIORITY);
                                worker = null;
                        }
                        Util.show(Browser.instance);
                }
        }

        /**
         * Show checkbox list with loaded bookmarks.
         */
        private void showList() {
                totalCount = ((Vector) null).size();
                pageEnd = Util.minInt(pageStart + 25, totalCount);
                bookmarkList = new List("", Choice.MULTIPLE);

                StringBuffer buf = new StringBuffer();
                for (int i = pageStart; i < pageEnd; i++) {
                        Object[] props = (Object[]) ((Vector) null).elementAt(i);

                        String link = Util.stripDigitPrefix((String) props[0], false);
                        String title = (String) props[1];

                        buf.setLength(0);
                        bookmarkList.append(buf.append(title).append(' ').append(link).toString(), null);
                        bookmarkList.setSelectedIndex(i - pageStart, ((byte[]) null)[i] != 0);
                }
                buf.setLength(0);
                bookmarkList.setTitle(buf.append(pageStart + 1).append('-').append(pageEnd).append('/').append(totalCount).toString());

                bookmarkList.addCommand(okCommand);
                bookmarkList.addCommand(backCommand);
                if (pageEnd != totalCount) {
                        bookmarkList.addCommand(nextCommand);
                }
                if (pageStart != 0) {
                        bookmarkList.addCommand(prevCommand);
                }
                bookmarkList.setCommandListener(this);

                Util.show(bookmarkList);
        }

        private void saveSelection() {
                int index;
                for (int i = pageStart; i < pageEnd; i++) {
                        index = i - pageStart;
                        ((byte[]) null)[i] = bookmarkList.isSelected(index) ? (byte) 1 : (byte) 0;
                }
        }

        // Runnable
        public final void run() {
                boolean outOfMemory = false;
                try {
                        if (taskType == 27) { // export

                                if (Util.bookmarkList.hasSelection) {
                                        Vector selectedItems = new Vector(
                                                Util.bookmarkList.entries.size()
                                        );
                                        String folder;
                                        for (int i = 0; i < Util.bookmarkList.selection.size(); i++) { // selected bookmarks
                                                Object[] entry = (Object[]) Util.bookmarkList.getEntry((Integer) Util.bookmarkList.selection.elementAt(i));
                                                if (entry != null ) {
                                                    if (!selectedItems.contains(entry)) {
                                                            selectedItems.addElement(entry);
                                                    }
                                                    if (Util.getEntryType(entry) == 12) { // if folder add inner bookmarks
                                                            folder = Util.concat2(Util.bookmarkList.getPath(Browser.instance.appState.depth), (String) entry[1]);
                                                            for (int j = 0; j < Util.bookmarkList.entries.size(); j++) {
                                                                    Object[] entry2 = (Object[]) Util.bookmarkList.getEntry(j);
                                                                    if (((String) entry2[9]).startsWith(folder) && !selectedItems.contains(entry2)) {
                                                                            selectedItems.addElement(entry2);
                                                                    }
                                                            }
                                                    }
                                                }
                                        }
                                        exportBookmarks(selectedItems,
                                                        null,
                                                        Util.exportSearches ? Util.defaultTargets : null,
                                                        session.fileName);
                                }
                                else {
                                    exportBookmarks(Util.bookmarkList.entries,
                                                    Util.speedDialList,
                                                    Util.exportSearches ? Util.defaultTargets : null,
                                                    session.fileName);
                                }
                                Util.bookmarkList.clearSelection(true);
                        }
                        else if (taskType == 28) { // import
                                addedCount = 0;
                                skippedCount = 0;
                                importFile(session.importFileName); // name of file
                        }
                }
                catch (SecurityException x) {
                        ColorUi.showError(Util.getString(150));
                }
                catch (Exception x) {
                        session.onFailure();
                }
                catch (OutOfMemoryError e) {
                        Util.freeMemory();
                        if (++retryCount < 3 &&
                                (taskType == 27 || (taskType == 28 && !Util.bookmarkList.mergeImport))) {
                                run();
                        }
                        else {
                                outOfMemory = true;
                                ColorUi.showError(Util.getString(53));
                        }
                }

                Browser.instance.setIdle(true, Browser.instance.appState);
                Util.bookmarkList.mergeImport = false;
                worker = null;

                if (!outOfMemory && taskType == 28) {
                        ColorUi.showTimedNotice(1500, Util.getString(7),
                                Util.joinParts(Util.getString(932), String.valueOf(addedCount), "\n",
                                Util.getString(933), String.valueOf(skippedCount)));
                }
                taskType = 0;
                Util.show(Browser.instance);
        }

        public final void startTask(int opId) {
                if (worker == null) {
                        taskType = opId;
                        worker = Util.startThread(this);
                }
        }

        public static boolean isBusy() {
                if (null != Util.lastTransfer) {
                    if (Util.lastTransfer.taskType != 0) return true;
                }
                return false;
        }
}
