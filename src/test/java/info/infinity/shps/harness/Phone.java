/*
 * Drives the app's activities inside Robolectric from typed stdin commands and prints each
 * resulting screen as indented text. The stack list of Entry records plays the system's back
 * stack: launch() and close() drive each activity's lifecycle through its controller, and
 * process() turns what the app started or finished into launches, external-intent lines and
 * closes, delivering queued results before a resume. After each command, settle() advances the
 * main looper's clock and waits for the app's own threads, which are those not in the baseline
 * snapshot. It repeats process() until nothing changes, then screen() walks the visible views of
 * the top activity and its top dialog. When shps.data.dir is set, preferences and databases are
 * restored before the first launch and saved after quit.
 */
package info.infinity.shps.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.Resources;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.support.design.widget.*;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/**
 * Run harness (GUIDE.md section 3): starts the app in Robolectric as a phone would and takes typed
 * commands on stdin, one a line, printing the screen after each. Not a test (surefire skips the name);
 * start it with ./run. "help" lists the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Phone {
  /**
   * Printed by "help" and by any command the second switch in command() does not know.
   */
  static final String HELP = "commands: screen | tap <id> [n] | type <id> <text> | item <list-id> <n> | menu <item-id>"
      + " | dialog <button-text> | dialog-input <text> | back | wait <seconds>"
      + " | start <Activity> [key=value key:int=5 key:bool=true ...] | pick <image-file> | grant <permission>"
      + " | shot <file.png> | quit";
  /** Stack frames of a thread that waits for work rather than doing it. */
  static final Pattern IDLE = Pattern.compile(
      "getTask|BlockingQueue\\.(take|poll)|MessageQueue\\.next|Selector|EPoll|KQueue|ReferenceQueue\\.remove|Timer(Thread)?\\.mainLoop|accept");
  /**
   * Forty spaces, the source of every indent: depth * 2 is capped at 40, so anything deeper than
   * 20 levels prints at 20.
   */
  static final String SPACES = "                                        ";

  /** One activity on the back stack. */
  static final class Entry {
    /**
     * c drives the lifecycle (setup, pause, stop, restart, resume, destroy); a is the activity it
     * built.
     */
    ActivityController<? extends Activity> c;
    Activity a;
    Entry caller;   // who started it for a result (req >= 0), with the intent it used
    /**
     * -1 means not started for a result; close() hands a result back only when req >= 0.
     */
    int req = -1;
    Intent started;
    /**
     * The lifecycle state the harness last drove, so pause, stop and restart are only called when
     * the activity is in the matching state.
     */
    boolean resumed, stopped;
    final List<Object[]> results = new ArrayList<>();   // {intent, code, data} to deliver when resumed
  }

  final PrintStream out = System.out;
  /**
   * The last element is the top, the activity on screen.
   */
  final List<Entry> stack = new ArrayList<>();
  /**
   * Threads alive before the launch; busyThread() ignores them so only threads the app started can
   * hold up settling.
   */
  final Set<Thread> baseline = new HashSet<>();
  final Set<Object> seen = Collections.newSetFromMap(new WeakHashMap<>());   // snackbars, downloads printed
  Application app;
  /**
   * The app's package, used to resolve activity names, id names and which stack frames are the
   * app's own.
   */
  String pkg;
  Activity probe;           // any activity, to reach the instrumentation's list of started activities
  Entry pickCaller;         // a gallery pick waiting for `pick`
  Intent pickIntent;
  /**
   * The last permission request already answered or found granted, so it is not answered or
   * reported again.
   */
  Object seenPerm;
  /**
   * How many of the app's shown toasts have been printed; toasts() continues from here.
   */
  int toastsSeen;
  /**
   * Wall-clock limit for waiting on busy app threads; 0 turns the check off until the next
   * settle().
   */
  long deadline;

  @Test
  public void run() throws Exception {
    // With -Dshps.log=true Robolectric's log goes to stderr, leaving stdout for screens.
    if (Boolean.getBoolean("shps.log")) ShadowLog.stream = System.err;
    app = RuntimeEnvironment.getApplication(); pkg = app.getPackageName();
    out.println();   // ends JUnit's "." line
    // Crashes on the app's threads are printed instead of ending the run.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> { out.println("! uncaught in thread " + t.getName()); trace(e); });
    // Restoring comes first so the app's first activity sees the data of the last run.
    appData(false);
    Object fcm = startFcm();
    // Taken after the FCM endpoint starts, so its threads count as the harness's and are never
    // waited for.
    baseline.addAll(Thread.getAllStackTraces().keySet());
    out.println("> (launch)");
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(pkg);
    if (launch == null) out.println("! no MAIN/LAUNCHER activity in the manifest of " + pkg);
    else launch(launch, null, -1);
    show();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    // Blank lines and # comments are skipped; a command that throws is traced and the screen is
    // still printed.
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      out.println("> " + line);
      if (line.equals("quit") || line.equals("exit")) break;
      boolean show = true;
      try { show = command(line); } catch (Throwable t) { trace(t); }
      if (show) show();
    }
    // The endpoint is only known by reflection, so it is stopped through its stop method.
    if (fcm != null) try { fcm.getClass().getMethod("stop").invoke(fcm); } catch (ReflectiveOperationException ignored) { }
    appData(true);
    out.flush();
  }

  /**
   * A phone keeps the app's own data between launches: its preferences and SQLite files go to
   * <shps.data.dir>/app/ at the end and come back into the (fresh) app data dir before the launch.
   */
  void appData(boolean save) throws IOException {
    String dir = System.getProperty("shps.data.dir");
    // Without the property nothing is kept between runs.
    if (dir == null) return;
    if (save) QueuedWork.waitToFinish();   // preferences written with apply()
    for (String sub : new String[] {"shared_prefs", "databases"}) {
      // Saving copies the data dir into the kept dir; restoring copies the other way.
      File kept = new File(dir, "app/" + sub), data = new File(app.getDataDir(), sub), from = save ? data : kept, to = save ? kept : data;
      // Only on save are the old kept files listed for deletion, so a file the app deleted does
      // not come back next run; on restore, same-named files are overwritten and others left.
      File[] old = save ? to.listFiles() : null, files = from.listFiles();
      for (File f : old == null ? new File[0] : old) f.delete();
      to.mkdirs();
      for (File f : files == null ? new File[0] : files) java.nio.file.Files.copy(f.toPath(), new File(to, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
  }

  void show() {
    // Errors while settling or printing are traced so the command loop carries on.
    try { settle(); screen(); } catch (Throwable t) { trace(t); }
  }

  /** Starts the stand-in FCM endpoint (when the build has it) on the port of the fcm_send_url string. */
  Object startFcm() {
    try {
      Class<?> cls = Class.forName("fcm.FcmEndpoint");
      // getIdentifier gives 0 when the app has no such string.
      int res = app.getResources().getIdentifier("fcm_send_url", "string", pkg);
      // Uri.getPort gives -1 when the URL names no port, and then nothing is started.
      int port = res == 0 ? -1 : Uri.parse(app.getString(res)).getPort();
      if (port > 0) return cls.getMethod("start", int.class).invoke(null, port);
      System.err.println("harness: no port in string fcm_send_url; FCM endpoint not started");
    } catch (ClassNotFoundException e) {
      System.err.println("harness: no fcm.FcmEndpoint in this build");
    } catch (Throwable t) { out.println("! FCM endpoint did not start"); trace(t); }
    return null;
  }

  // ---------------------------------------------------------------- commands

  /** Runs one command; false when there is no screen to print after it. */
  boolean command(String line) throws Exception {
    // The command word is split off once; e.g. "type et_x Asha Verma" gives cmd "type", rest "et_x
    // Asha Verma", and args the words of rest.
    String[] w = line.split("\\s+", 2);
    String cmd = w[0], rest = w.length > 1 ? w[1] : "";
    String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
    // These commands need no open activity.
    switch (cmd) {
      case "screen": return true;
      // Seconds may be fractional: "wait 1.5" runs 1500 ms of clock.
      case "wait": idle((long) (Double.parseDouble(rest) * 1000)); return true;
      case "start": start(args); return true;
      case "shot": shot(rest); return false;
      case "help": out.println(HELP); return false;
      default:
    }
    Entry top = top();
    if (top == null) { out.println("! no activity is open; start <Activity> opens one"); return false; }
    switch (cmd) {
      case "tap": {
        // The n-th visible view with that id, where n defaults to 0.
        View v = find(args.length > 0 ? args[0] : "", args.length > 1 ? Integer.parseInt(args[1]) : 0), c = v;
        if (v == null) return false;
        while (!c.isClickable() && !c.hasOnClickListeners() && c.getParent() instanceof View) c = (View) c.getParent();
        // With no such ancestor the view itself gets the touch.
        if (!c.isClickable() && !c.hasOnClickListeners()) c = v;
        // A real touch rather than performClick, so the view's own touch handling runs.
        if (c.isEnabled()) touch(c, v); else out.println("! " + args[0] + " is disabled");
        return true;
      }
      case "type": {
        // Split once on a single space, so the typed text keeps its spaces.
        String[] p = rest.split(" ", 2);
        View v = find(p[0], 0);
        // find() has already printed why when v is null.
        if (!(v instanceof TextView)) { if (v != null) out.println("! " + p[0] + " is not a text field"); return false; }
        setText((TextView) v, p.length > 1 ? p[1] : "");
        return true;
      }
      // Missing or non-numeric arguments throw here and are traced by run().
      case "item": item(args[0], Integer.parseInt(args[1])); return true;
      case "menu": menu(rest); return true;
      case "dialog": dialogClick(rest); return true;
      case "dialog-input": {
        // The first shown text field of the top dialog; with no dialog decor() is null and the
        // list is empty.
        List<View> eds = shown(decor(topDialog()), v -> v instanceof EditText);
        if (eds.isEmpty()) { out.println("! no dialog with a text field"); return false; }
        setText((TextView) eds.get(0), rest);
        return true;
      }
      case "back": back(top); return true;
      case "pick": pick(rest); return true;
      case "grant": grant(rest); return true;
      default: out.println(HELP); return false;
    }
  }

  static void setText(TextView v, String text) {
    if (v instanceof EditText) v.setError(null);   // typed keys clear an error, as the keyboard's input does
    // Focus first, as a tap into the field would give.
    v.requestFocus(); v.setText(text);
    // Puts the cursor at the end of the text, where typing leaves it.
    if (v instanceof EditText) ((EditText) v).setSelection(((EditText) v).getText().length());
  }

  void item(String name, int n) {
    View v = find(name, 0);
    if (v instanceof Spinner) {
      ((Spinner) v).setSelection(n);
    } else if (v instanceof AdapterView) {
      AdapterView<?> av = (AdapterView<?>) v;
      Adapter ad = av.getAdapter();
      // A row past the end is reported, not clicked.
      if (ad == null || n >= ad.getCount()) { out.println("! " + name + " has " + (ad == null ? 0 : ad.getCount()) + " rows"); return; }
      // A row off screen is scrolled into view first, because clickRow() needs its laid-out child.
      if (n < av.getFirstVisiblePosition() || n > av.getLastVisiblePosition()) { av.setSelection(n); step(100); }
      clickRow(av, n);
    } else if (v instanceof RecyclerView) {
      RecyclerView rv = (RecyclerView) v;
      // Scrolls and lets a frame pass so the row's holder is bound; without it the holder lookup
      // may find nothing.
      rv.scrollToPosition(n); step(100);
      RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
      if (h != null) h.itemView.performClick(); else out.println("! " + name + " has no row " + n);
    } else if (v instanceof ViewPager) {
      ((ViewPager) v).setCurrentItem(n);
    } else if (v instanceof TabLayout && ((TabLayout) v).getTabAt(n) != null) {
      ((TabLayout) v).getTabAt(n).select();
    } else if (v != null) {
      out.println("! " + name + " is not a list");
    }
  }

  /** A showing popup menu's item, a bottom sheet's item, a drawer's item, else an options menu item. */
  void menu(String name) {
    // Up to two ids, the app's and android's.
    int[] ids = ids(name);
    if (ids.length == 0) { out.println("! no id named " + name); return; }
    PopupMenu popup = popup();
    for (int id : ids) {
      // A showing popup is tried first, then a bottom sheet's rows, then drawer and toolbar menus,
      // then the activity's own handler.
      if (popup != null && popup.getMenu().findItem(id) != null) { popup.getMenu().performIdentifierAction(id, 0); popup.dismiss(); return; }
    }
    for (View lv : shown(decor(topDialog()), v -> v instanceof AdapterView)) {   // a bottom sheet's rows are its menu's items
      AdapterView<?> av = (AdapterView<?>) lv;
      for (int i = 0; av.getAdapter() != null && i < av.getAdapter().getCount(); i++) {
        Object o = av.getAdapter().getItem(i);
        if (o instanceof MenuItem && contains(ids, ((MenuItem) o).getItemId())) { clickRow(av, i); return; }
      }
    }
    Activity a = top().a;
    List<Menu> menus = new ArrayList<>();
    for (View v : all(decor(a), v -> v instanceof NavigationView)) menus.add(((NavigationView) v).getMenu());
    menus.addAll(optionsMenus(a));
    // The first menu that holds any of the ids handles it.
    for (Menu m : menus) for (int id : ids) if (m.findItem(id) != null) { m.performIdentifierAction(id, 0); return; }
    for (int id : ids) if (shadowOf(a).clickMenuItem(id)) return;   // e.g. home, handled in onOptionsItemSelected
    out.println("! no menu item " + name + " was handled");
  }

  /** The options menu as the window's toolbars (the action bar) hold it. */
  static List<Menu> optionsMenus(Activity a) {
    List<Menu> ms = new ArrayList<>();
    // Framework and support toolbars are both searched, however deep in the window.
    for (View v : all(decor(a), v -> v instanceof Toolbar || v instanceof android.support.v7.widget.Toolbar)) {
      ms.add(v instanceof Toolbar ? ((Toolbar) v).getMenu() : ((android.support.v7.widget.Toolbar) v).getMenu());
    }
    // Only when no toolbar holds a menu is the shadow's recorded options menu used.
    if (ms.isEmpty() && shadowOf(a).getOptionsMenu() != null) ms.add(shadowOf(a).getOptionsMenu());
    return ms;
  }

  void dialogClick(String text) {
    Dialog d = topDialog();
    PopupMenu p = popup();
    // A popup's items are matched by title, case ignored, only when no dialog is showing.
    if (d == null && p != null) {
      for (MenuItem it : items(p.getMenu())) {
        if (text.equalsIgnoreCase(String.valueOf(it.getTitle()))) { p.getMenu().performIdentifierAction(it.getItemId(), 0); p.dismiss(); return; }
      }
    }
    if (d == null) { out.println("! no dialog is showing"); return; }
    // The dialog's own buttons come first, matched by their trimmed text, case ignored.
    for (int which : new int[] {Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL}) {
      // Only the two AlertDialog kinds have buttons to ask for; any other dialog gives null here.
      View b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
          : d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getButton(which) : null;
      if (b instanceof TextView && b.isShown() && text.equalsIgnoreCase(((TextView) b).getText().toString().trim())) { clickEnabled(b, text); return; }
    }
    // Otherwise any shown text in the dialog with that text.
    List<View> hits = shown(decor(d), v -> v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim()));
    if (hits.isEmpty()) { out.println("! nothing reads " + quote(text) + " in the dialog"); return; }
    View v = hits.get(0);
    // The first ancestor whose parent is a list decides: a RecyclerView row is clicked, an
    // AdapterView row gets an item click at its position.
    for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {   // a row of a list
      View parent = (View) c.getParent();
      if (parent instanceof RecyclerView) { c.performClick(); return; }
      if (parent instanceof AdapterView) { clickRow((AdapterView<?>) parent, ((AdapterView<?>) parent).getPositionForView(c)); return; }
    }
    View c = v;
    while (!c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
    clickEnabled(c.isClickable() ? c : v, text);
  }

  /** A finger's press and lift on the middle of v, given to c (v or the parent that takes clicks for it), as a phone's touch. */
  static void touch(View c, View v) {
    int[] at = new int[2], to = new int[2];
    v.getLocationInWindow(at);
    c.getLocationInWindow(to);
    // The point is v's centre in c's coordinates: v at (100,200) in the window, c at (80,180), v
    // 40x20, gives x = 20 + 20 = 40, y = 20 + 10 = 30.
    float x = at[0] - to[0] + v.getWidth() / 2f, y = at[1] - to[1] + v.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      // Both events share the same down time; the lift comes 50 ms after the press.
      MotionEvent e = MotionEvent.obtain(t, action == MotionEvent.ACTION_UP ? t + 50 : t, action, x, y, 0);
      c.dispatchTouchEvent(e);
      e.recycle();
    }
  }

  void clickEnabled(View v, String text) {   // a user can't press a disabled button
    if (v.isEnabled()) v.performClick(); else out.println("! " + quote(text) + " is disabled");
  }

  void back(Entry top) {
    PopupMenu p = popup();
    // An open popup takes the back press and nothing else happens.
    if (p != null) { p.dismiss(); return; }
    Dialog d = topDialog();
    // The key goes to the top dialog's window when one shows, else the activity's.
    View target = (d != null ? d.getWindow() : top.a.getWindow()).getDecorView();
    long now = SystemClock.uptimeMillis();
    boolean down = target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
    boolean up = target.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    // If neither key event was handled, onBackPressed is called directly.
    if (!down && !up && d != null) d.onBackPressed();
    else if (!down && !up) top.a.onBackPressed();
  }

  void start(String[] args) {
    if (args.length == 0) { out.println("! start <ActivityClass> [key=value ...]"); return; }
    Class<?> cls = null;
    // Tries the name as given (".X" prefixed with the package) and then the package + "." + name,
    // taking the first class that loads.
    for (String name : new String[] {args[0].startsWith(".") ? pkg + args[0] : args[0], pkg + "." + args[0]}) {
      try { cls = Class.forName(name); break; } catch (ClassNotFoundException ignored) { }
    }
    if (cls == null) { out.println("! no class " + args[0]); return; }
    Intent i = new Intent(app, cls);
    // Extras: "roll=SHPS101" puts a string, "n:int=5" an int under "n", "on:bool=true" a boolean
    // under "on".
    for (int k = 1; k < args.length; k++) {
      int eq = args[k].indexOf('=');
      // With no '=' eq is -1, so key is "" and the argument falls to the error branch.
      String key = args[k].substring(0, Math.max(eq, 0)), val = args[k].substring(eq + 1);
      if (key.endsWith(":int")) i.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(val));
      else if (key.endsWith(":bool")) i.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(val));
      else if (eq > 0) i.putExtra(key, val);
      else { out.println("! an extra is key=value: " + args[k]); return; }
    }
    // Started by the user, so no caller and no result.
    launch(i, null, -1);
  }

  void pick(String path) {
    // pickCaller is only set by external() for a picture request made for a result.
    if (pickCaller == null || !stack.contains(pickCaller)) { out.println("! no picture was asked for"); return; }
    File f = new File(path).getAbsoluteFile();
    if (!f.isFile()) { out.println("! no such file: " + f); return; }
    Entry e = pickCaller;
    // The result is queued as RESULT_OK with the file's URI as data; process() delivers it when
    // that entry comes back on top.
    e.results.add(new Object[] {pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f))});
    pickCaller = null; pickIntent = null;
    if (e.resumed) run(() -> e.c.pause());   // back from the gallery: process() resumes it with the result
    e.resumed = false;
  }

  void grant(String perm) {
    shadowOf(app).grantPermissions(perm);
    Activity a = top().a;
    ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
    // Only the latest request is answered, only once, and only if it asked for this permission.
    if (r == null || r == seenPerm || !Arrays.asList(r.requestedPermissions).contains(perm)) return;
    seenPerm = r;
    int[] granted = new int[r.requestedPermissions.length];
    // Each requested permission gets its real state, so a request for two where one is granted
    // reports one denied.
    for (int k = 0; k < granted.length; k++) granted[k] = a.checkSelfPermission(r.requestedPermissions[k]);
    a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
  }

  void shot(String file) throws IOException {
    if (top() != null) {   // a first frame starts cross-fades (a loaded picture over its placeholder), as the screen would
      View first = decor(top().a);
      // Drawn into a throwaway bitmap; createBitmap refuses zero sizes, hence at least 1 pixel
      // each way.
      first.draw(new Canvas(Bitmap.createBitmap(Math.max(1, first.getWidth()), Math.max(1, first.getHeight()), Bitmap.Config.ARGB_8888)));
      // Lets the started cross-fades finish before the picture is taken.
      idle(1000);
    }
    Entry top = top();
    if (top == null || file.isEmpty()) { out.println("! shot <file.png> needs an open activity"); return; }
    View decor = decor(top.a);
    int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    // White first, as the window background may be transparent; jumpDrawablesToCurrentState shows
    // drawables in their end state rather than mid-animation.
    c.drawColor(Color.WHITE); decor.jumpDrawablesToCurrentState(); decor.draw(c);
    Dialog d = topDialog();
    if (d != null) {   // dimmed, with the dialog centred (or at the bottom for bottom sheets)
      View dv = decor(d);
      c.drawColor(0x99000000); dv.jumpDrawablesToCurrentState();
      boolean bottom = (d.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
      // E.g. a 720x1280 screen with a 600x400 dialog moves it to (60, 440), or to (60, 880) for a
      // bottom sheet.
      c.translate((w - dv.getWidth()) / 2f, bottom ? h - dv.getHeight() : (h - dv.getHeight()) / 2f);
      dv.draw(c);
    }
    try (FileOutputStream o = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    out.println("saved " + new File(file).getAbsolutePath() + " (" + w + "x" + h + ")");
  }

  // ---------------------------------------------------------------- the back stack

  Entry top() { return stack.isEmpty() ? null : stack.get(stack.size() - 1); }

  /** Brings up an activity of the app on top of the stack as the system would (task flags, launch modes). */
  void launch(Intent i, Entry caller, int req) {
    ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
    ActivityInfo info = ri != null ? ri.activityInfo : null;
    // Without an explicit component, the resolved activity names the class.
    ComponentName cn = i.getComponent() != null ? i.getComponent() : new ComponentName(info.packageName, info.name);
    Class<? extends Activity> cls;
    // A class that cannot load is traced and nothing is launched.
    try { cls = Class.forName(cn.getClassName()).asSubclass(Activity.class); } catch (Throwable t) { trace(t); return; }
    // An unresolved intent is treated as a standard launch.
    int f = i.getFlags(), mode = info != null ? info.launchMode : ActivityInfo.LAUNCH_MULTIPLE;
    // CLEAR_TASK only counts together with NEW_TASK, and then every entry is closed.
    if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (f & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
      while (!stack.isEmpty()) close(top());
    } else if ((f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK) {
      // Finds the topmost entry of the same class and closes everything above it; a standard one
      // without SINGLE_TOP is closed too, to be replaced. E.g. [A, B, C] launching B with
      // CLEAR_TOP closes C then B; with SINGLE_TOP too, B stays and gets the new intent below.
      int k = stack.size() - 1;
      while (k >= 0 && stack.get(k).a.getClass() != cls) k--;
      while (k >= 0 && stack.size() > k + 1) close(top());
      if (k >= 0 && (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0 && mode == ActivityInfo.LAUNCH_MULTIPLE) close(top());
    }
    Entry below = top();
    // The same class already on top is reused (SINGLE_TOP, or a non-standard launch mode): it gets
    // the intent through onNewIntent and is resumed again.
    if (below != null && below.a.getClass() == cls && ((f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE)) {
      if (below.resumed) run(() -> below.c.pause());
      if (below.stopped) run(() -> below.c.restart());
      run(() -> below.c.newIntent(i).resume());
      below.resumed = true; below.stopped = false;
      return;
    }
    // As on a device, the one below pauses before the new one starts and stops only after it is
    // up.
    if (below != null && below.resumed) run(() -> below.c.pause());
    if (below != null) below.resumed = false;
    Entry e = new Entry();
    // A copy with the component set, so the started intent stays as the app built it.
    e.c = Robolectric.buildActivity(cls, new Intent(i).setComponent(cn));
    // probe follows the newest activity; any activity reaches the shared list of started
    // activities.
    e.a = probe = e.c.get(); e.caller = caller; e.req = req; e.started = i;
    stack.add(e);
    try { e.c.setup(); e.resumed = true; } catch (Throwable t) {   // it crashed starting: show why; the one below comes back
      trace(t); stack.remove(e); run(() -> e.c.destroy());
      return;
    }
    // A below activity that is already stopped is not stopped twice.
    if (below != null && !below.stopped) { run(() -> below.c.stop()); below.stopped = true; }
  }

  /** Takes an activity off the stack and destroys it, keeping its result for the caller. */
  void close(Entry e) {
    // Removed first, so the caller checks and top() see the stack without it.
    stack.remove(e);
    if (e.resumed) run(() -> e.c.pause());
    // A result is kept only for a caller still on the stack; process() delivers it once that
    // caller is on top.
    if (e.req >= 0 && e.caller != null && stack.contains(e.caller)) {
      // Whatever the activity passed to setResult, as the shadow recorded it.
      e.caller.results.add(new Object[] {e.started, shadowOf(e.a).getResultCode(), shadowOf(e.a).getResultIntent()});
    }
    if (!e.stopped) run(() -> e.c.stop());
    run(() -> e.c.destroy());
  }

  /** Brings up what the app started, removes what finished, resumes the top: true if anything changed. */
  boolean process() {
    boolean changed = false;
    List<ShadowActivity.IntentForResult> started = new ArrayList<>();
    if (probe != null) {
      // Each started intent is taken off the list and put at the front, so the loop below sees
      // them in the reverse of the order they came off.
      for (ShadowActivity.IntentForResult r; (r = shadowOf(probe).getNextStartedActivityForResult()) != null; ) started.add(0, r);
      // The app's plain record of started activities is cleared too.
      shadowOf(app).clearNextStartedActivities();
    }
    for (ShadowActivity.IntentForResult r : started) {
      changed = true;
      Entry caller = null;
      // The caller is the highest entry that is not finishing, so an activity that finished right
      // after starting another does not get its result.
      for (Entry e : stack) if (!e.a.isFinishing()) caller = e;
      ResolveInfo ri = app.getPackageManager().resolveActivity(r.intent, 0);
      // Activities of this app are launched here; anything else is printed as external.
      if (ri != null && ri.activityInfo != null && pkg.equals(ri.activityInfo.packageName)) launch(r.intent, caller, r.requestCode);
      else external(r.intent, caller, r.requestCode);
    }
    // Top down by index, so closing an entry does not skip the next one.
    for (int k = stack.size() - 1; k >= 0; k--) {
      Entry e = stack.get(k);
      if (e.a.isFinishing() || e.a.isDestroyed()) { close(e); changed = true; }
    }
    Entry top = top();
    // Results are delivered before onResume, the order a device uses; a stopped top is restarted
    // first.
    if (top != null && (!top.resumed || !top.results.isEmpty())) {
      changed = true;
      if (top.stopped) run(() -> top.c.restart());
      for (Object[] r : top.results) run(() -> shadowOf(top.a).receiveResult((Intent) r[0], (Integer) r[1], (Intent) r[2]));
      if (!top.resumed) run(() -> top.c.resume());
      top.results.clear(); top.stopped = false; top.resumed = true;
    }
    return changed;
  }

  /** An intent for another app: printed, not followed; a gallery pick waits for `pick`. */
  void external(Intent i, Entry caller, int req) {
    if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) return;   // shown as "permission asked"
    // A chooser carries the real intent in EXTRA_INTENT, described after an arrow.
    Intent inner = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : null;
    out.println("external: " + describe(i) + (inner != null ? " -> " + describe(inner) : "") + (req >= 0 ? " (for result " + req + ")" : ""));
    String action = (inner != null ? inner : i).getAction();
    // A content pick or pick made for a result waits for the pick command; other external intents
    // get no result.
    if (req >= 0 && caller != null && (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action))) { pickCaller = caller; pickIntent = i; }
  }

  static String describe(Intent i) {
    // A null action prints as "null".
    StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
    if (i.getData() != null) s.append(" data=").append(i.getData());
    if (i.getType() != null) s.append(" type=").append(i.getType());
    if (i.getComponent() != null) s.append(" component=").append(i.getComponent().flattenToShortString());
    if (i.getPackage() != null) s.append(" package=").append(i.getPackage());
    Bundle x = i.getExtras();
    for (String k : x == null ? Collections.<String>emptySet() : x.keySet()) {
      Object v = x.get(k);
      // Nested intents are left out, as the chooser's is printed on its own; arrays print element
      // by element.
      if (!(v instanceof Intent)) s.append(' ').append(k).append('=').append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
    }
    return s.toString();
  }

  // ---------------------------------------------------------------- time

  /** After a command: about 3 s of clock in small steps, the app's threads, activity changes, until quiet. */
  void settle() {
    // Ten seconds of real time to wait for busy app threads, shared by every background() call in
    // this settle.
    deadline = System.currentTimeMillis() + 10000;
    // Up to 10 rounds of 3 s of clock, ending early when a round brings no activity change.
    for (int round = 0; round < 10; round++) { idle(3000); if (!process()) break; }
    toasts(); downloads();
  }

  void idle(long ms) {
    // In 100 ms steps, letting app threads run after each full second; idle(3000) runs them at t =
    // 900, 1900, 2900 and once more after. Anything under 100 ms still runs one whole step.
    for (long t = 0; t < ms; t += 100) { step(100); if (t % 1000 == 900) background(); }
    background();
  }

  void step(long ms) {
    // Moves the main looper's clock on by ms, running what falls due.
    run(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)));
    Entry top = top();
    if (top == null) return;
    Dialog d = topDialog();   // nothing draws the windows here, so move scrollers (drawers, pagers) on as a frame would
    // The predicate returns false, so nothing is collected; the walk is only for computeScroll.
    all(decor(top.a), v -> { v.computeScroll(); return false; });
    if (d != null) all(decor(d), v -> { v.computeScroll(); return false; });
    // a snackbar may come and go within one command: print it when seen
    for (View b : shown(decor(top.a), v -> v instanceof Snackbar.SnackbarLayout)) if (seen.add(b)) out.println("snackbar: " + quote(texts(b)));
  }

  /** Gives the app's threads (AsyncTasks, senders, copies) a moment, running what they post, until all is quiet. */
  void background() {
    ShadowLooper ml = shadowOf(Looper.getMainLooper());
    // Ends after 3 quiet checks in a row, 20 ms apart; main-looper work or a busy thread resets
    // the count.
    for (int quiet = 0; quiet < 3; ) {
      try { Thread.sleep(20); } catch (InterruptedException e) { return; }
      if (!ml.isIdle()) { run(ml::idle); quiet = 0; continue; }
      // Threads are only checked while a deadline is set.
      Thread busy = deadline > 0 ? busyThread() : null;
      // Past the deadline the busy thread is reported once and not waited for again until the next
      // settle().
      if (busy != null && System.currentTimeMillis() > deadline) {
        System.err.println("harness: not waiting any longer for thread " + busy.getName() + " " + Arrays.toString(busy.getStackTrace()));
        deadline = 0; busy = null;
      }
      quiet = busy != null ? 0 : quiet + 1;
    }
  }

  /** A thread the app started that is at work (not waiting for work), or null. */
  Thread busyThread() {
    for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
      Thread t = e.getKey();
      // Skips the harness's own threads, this thread, dead threads and those with no stack.
      if (baseline.contains(t) || t == Thread.currentThread() || !t.isAlive() || e.getValue().length == 0) continue;
      // Any frame matching IDLE marks the thread as waiting; a thread with none counts as busy.
      if (!IDLE.matcher(Arrays.toString(e.getValue())).find()) return t;
    }
    return null;
  }

  void run(Runnable r) {
    // Every lifecycle call goes through here, so an app crash prints and the harness keeps going.
    try { r.run(); } catch (Throwable t) { trace(t); }
  }

  void trace(Throwable t) {
    // The exception and up to three causes.
    for (int depth = 0; t != null && depth < 4; t = t.getCause(), depth++) {
      out.println((depth == 0 ? "! " : "! caused by ") + t);
      StackTraceElement[] st = t.getStackTrace();   // the top frames, and the app's own further down
      // At most 8 frames each: the first 4, then only the app's own; e.g. 30 frames with app
      // frames at 10 and 12 print frames 0-3, 10 and 12.
      for (int k = 0, n = 0; k < st.length && n < 8; k++) if (k < 4 || st[k].getClassName().startsWith(pkg)) { out.println("!     at " + st[k]); n++; }
    }
  }

  void toasts() {
    List<Toast> ts = shadowOf(app).getShownToasts();
    for (; toastsSeen < ts.size(); toastsSeen++) {
      Toast t = ts.get(toastsSeen);
      String text = null;
      // The shadow keeps the text of a toast made from text; reading it needs reflection.
      try { text = (String) field(ShadowToast.class, "text").get(Shadow.extract(t)); } catch (ReflectiveOperationException ignored) { }
      // A toast with its own view prints that view's texts instead.
      if (text == null && t.getView() != null) text = texts(t.getView());
      out.println("toast: " + quote(text));
    }
  }

  /** Files handed to the system's DownloadManager (the app's and each activity's instance). */
  void downloads() {
    // The app and each activity may each hold their own DownloadManager, so all are searched.
    List<Context> cs = new ArrayList<>(Collections.singletonList(app));
    for (Entry e : stack) cs.add(e.a);
    for (Context c : cs) {
      ShadowDownloadManager dm = shadowOf((DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE));
      // Ids 0 to the request count inclusive; a missing id gives null.
      for (long id = 0; id <= dm.getRequestCount(); id++) {
        DownloadManager.Request r = dm.getRequest(id);
        // seen keeps a request from printing twice.
        if (r == null || !seen.add(r)) continue;
        ShadowDownloadManager.ShadowRequest sr = shadowOf(r);
        out.println("download: " + sr.getUri() + " title=" + quote(String.valueOf(sr.getTitle())) + " to " + sr.getDestination());
      }
    }
  }

  // ---------------------------------------------------------------- the screen

  void screen() {
    Entry top = top();
    if (top == null) { out.println("(no activity: the app has closed; start <Activity> opens one)"); return; }
    out.println("activity " + top.a.getClass().getName() + " " + quote(String.valueOf(top.a.getTitle())));
    StringBuilder menu = new StringBuilder();
    // The menus of every toolbar, on one line.
    for (Menu m : optionsMenus(top.a)) menu.append(itemsLine(m));
    if (menu.length() > 0) out.println("menu:" + menu);
    // Starting at the content view leaves out the decor and action bar.
    View content = top.a.findViewById(android.R.id.content);
    dumpChildren(content != null ? content : decor(top.a), 1);
    Dialog d = topDialog();
    if (d != null) {
      out.println("dialog " + simpleName(d.getClass()));
      View dc = d.findViewById(android.R.id.content);
      dumpChildren(dc != null ? dc : decor(d), 2);
    }
    PopupMenu p = popup();
    if (p != null) out.println("popup menu:" + itemsLine(p.getMenu()));
    ShadowActivity.PermissionsRequest r = shadowOf(top.a).getLastRequestedPermission();
    // A request is reported while any of its permissions is still missing; once all are granted it
    // is marked seen.
    if (r != null && r != seenPerm) {
      List<String> missing = new ArrayList<>();
      for (String perm : r.requestedPermissions) if (app.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) missing.add(perm);
      if (missing.isEmpty()) seenPerm = r;
      else out.println("permission asked: " + String.join(" ", missing) + " (grant <permission>)");
    }
    if (pickCaller != null && stack.contains(pickCaller)) out.println("a picture is asked for (pick <image-file>)");
  }

  void dumpChildren(View v, int depth) {
    // A plain view prints as itself; a group's own line is skipped and its children start at this
    // depth.
    if (!(v instanceof ViewGroup)) { dump(v, depth); return; }
    for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) dump(((ViewGroup) v).getChildAt(k), depth);
  }

  /** One line per view worth one, indented by depth; lists print their rows, pagers their page on screen. */
  void dump(View v, int depth) {
    // Invisible and gone views are skipped with their whole subtree.
    if (v.getVisibility() != View.VISIBLE) return;
    String id = idName(v.getId()), ind = SPACES.substring(0, Math.min(40, depth * 2)), head = ind + id + " " + simpleName(v.getClass());
    if (v instanceof NavigationView) {
      NavigationView nv = (NavigationView) v;
      out.println(head + " menu:" + itemsLine(nv.getMenu()));
      for (int k = 0; k < nv.getHeaderCount(); k++) dump(nv.getHeaderView(k), depth + 1);
    } else if (v instanceof Spinner) {
      Spinner sp = (Spinner) v;
      String sel = sp.getSelectedView() != null ? texts(sp.getSelectedView()) : String.valueOf(sp.getSelectedItem());
      out.println(head + " selected " + quote(sel) + " (" + sp.getSelectedItemPosition() + " of " + sp.getCount() + ")");
    } else if (v instanceof AdapterView) {
      AdapterView<?> av = (AdapterView<?>) v;
      out.println(head + " " + av.getCount() + " rows");
      // Only laid-out rows print; a row's position is the first visible position plus its child
      // index.
      for (int k = 0; k < av.getChildCount(); k++) row(av.getChildAt(k), av.getFirstVisiblePosition() + k, depth + 1);
    } else if (v instanceof RecyclerView) {
      RecyclerView rv = (RecyclerView) v;
      out.println(head + " " + (rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount()) + " rows");
      List<View> rows = new ArrayList<>();
      for (int k = 0; k < rv.getChildCount(); k++) rows.add(rv.getChildAt(k));
      // Sorted so rows print in adapter order whatever order the children are held in.
      rows.sort(Comparator.comparingInt(rv::getChildAdapterPosition));
      for (View c : rows) row(c, rv.getChildAdapterPosition(c), depth + 1);
    } else if (v instanceof TabLayout) {
      TabLayout tl = (TabLayout) v;
      StringBuilder s = new StringBuilder(head + " tabs:");
      // The selected tab is marked with *.
      for (int k = 0; k < tl.getTabCount(); k++) s.append(" [").append(k).append("] ").append(tl.getTabAt(k).getText()).append(tl.getSelectedTabPosition() == k ? "*" : "");
      out.println(s);
    } else if (v instanceof WebView) {
      out.println(head + " " + quote(((WebView) v).getUrl()));
    } else {
      String desc = desc(v);
      // A view gets a line when it shows something or has a named id; otherwise its children stay
      // at its depth, so plain layouts add no indent.
      boolean line = desc != null || !id.equals("-");
      if (line) out.println(head + (desc != null ? " " + desc : ""));
      if (!(v instanceof ViewGroup)) return;
      ViewGroup g = (ViewGroup) v;
      // Of a pager only the page on screen is printed.
      View page = page(g);
      for (int k = 0; k < g.getChildCount(); k++) {
        View c = g.getChildAt(k);
        if (page != null && c != page) continue;
        if (closedDrawer(g, c)) out.println(ind + "  " + idName(c.getId()) + " " + simpleName(c.getClass()) + " (drawer closed)");
        else dump(c, line ? depth + 1 : depth);
      }
    }
  }

  /** A row: its texts, and the ids of clickable views in it (tap <id> <n> reaches the n-th). */
  void row(View r, int pos, int depth) {
    StringBuilder s = new StringBuilder(SPACES.substring(0, Math.min(40, depth * 2)) + "[" + pos + "] " + texts(r));
    // Clickable or checkable descendants with ids, in braces, with their checked state.
    for (View c : shown(r, c -> c != r && (c.isClickable() || c instanceof CompoundButton) && c.getId() != View.NO_ID)) {
      s.append(" {").append(idName(c.getId())).append(c instanceof CompoundButton ? (((CompoundButton) c).isChecked() ? " [x]" : " [ ]") : "").append('}');
    }
    out.println(s);
  }

  /** What a view shows (text, else hint; checked state; error), or null for nothing worth a line. */
  static String desc(View v) {
    String s = null;
    if (v instanceof TextView) {
      TextView tv = (TextView) v;
      CharSequence hint = tv.getHint();
      // Without its own hint, a field takes the hint of the nearest TextInputLayout holding one of
      // its ancestors.
      for (View p = v; hint == null && p.getParent() instanceof View; p = (View) p.getParent()) {
        if (p.getParent() instanceof TextInputLayout) hint = ((TextInputLayout) p.getParent()).getHint();
      }
      if (tv.getText().length() > 0) s = quote(tv.getText().toString());
      else if (hint != null || tv instanceof EditText) s = "hint " + quote(String.valueOf(hint));
      if (tv.getError() != null) s = (s == null ? "" : s + " ") + "error " + quote(tv.getError().toString());
    } else if (v instanceof TextInputLayout && ((TextInputLayout) v).getError() != null) {
      s = "error " + quote(((TextInputLayout) v).getError().toString());
    }
    // Checkable views lead with their state.
    if (v instanceof CompoundButton) s = (((CompoundButton) v).isChecked() ? "[x]" : "[ ]") + (s == null ? "" : " " + s);
    if (s != null && !v.isEnabled()) s += " (disabled)";
    return s;
  }

  /** The texts of a view and its descendants, joined by " | ". */
  static String texts(View v) {
    StringJoiner s = new StringJoiner(" | ");
    // Newlines are escaped so each view stays on one line.
    for (View t : shown(v, c -> c instanceof TextView && ((TextView) c).getText().length() > 0)) s.add(((TextView) t).getText().toString().replace("\n", "\\n"));
    return s.toString();
  }

  static String quote(String s) {
    if (s == null) return "null";
    s = s.replace("\n", "\\n");   // one line per view
    // More than 160 characters are cut to 157 plus "...".
    return "\"" + (s.length() > 160 ? s.substring(0, 157) + "..." : s) + "\"";
  }

  static String simpleName(Class<?> c) {
    while (c.getSimpleName().isEmpty()) c = c.getSuperclass();
    String n = c.getSimpleName();
    // AppCompatTextView prints as TextView; a bare "AppCompat" is kept.
    return n.startsWith("AppCompat") && n.length() > 9 ? n.substring(9) : n;
  }

  static List<MenuItem> items(Menu m) {
    List<MenuItem> l = new ArrayList<>();
    for (int k = 0; k < m.size(); k++) {
      MenuItem it = m.getItem(k);
      if (it.isVisible()) l.add(it);
      // Depth first: a visible item, then its submenu's visible items.
      if (it.isVisible() && it.hasSubMenu()) l.addAll(items(it.getSubMenu()));
    }
    return l;
  }

  String itemsLine(Menu m) {
    StringBuilder s = new StringBuilder();
    // One " id(title)" per item, " id(title, disabled)" when disabled.
    for (MenuItem it : items(m)) s.append(' ').append(idName(it.getItemId())).append('(').append(it.getTitle()).append(it.isEnabled() ? ")" : ", disabled)");
    return s.toString();
  }

  // ---------------------------------------------------------------- finding views

  /** The showing dialog of the top activity that was shown last. */
  Dialog topDialog() {
    Entry top = top();
    List<Dialog> ds = ShadowDialog.getShownDialogs();
    // Newest first, only showing dialogs of the top activity, by owner or by the activity behind
    // its context.
    for (int k = ds.size() - 1; top != null && k >= 0; k--) {
      Dialog d = ds.get(k);
      if (d.isShowing() && (d.getOwnerActivity() == top.a || activityOf(d.getContext()) == top.a)) return d;
    }
    return null;
  }

  static Field field(Class<?> c, String name) throws NoSuchFieldException {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  static void clickRow(AdapterView<?> av, int n) {
    // The child at n minus the first visible position is the row's view on screen.
    av.performItemClick(av.getChildAt(n - av.getFirstVisiblePosition()), n, av.getAdapter().getItemId(n));
  }

  static PopupMenu popup() {
    PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
    // Only the most recent popup counts, and only while it is showing.
    return p != null && shadowOf(p).isShowing() ? p : null;
  }

  static Activity activityOf(Context c) {
    while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
    return c instanceof Activity ? (Activity) c : null;
  }

  String idName(int id) {
    // Resource ids carry a nonzero package byte in their top 8 bits; others print as "-".
    if (id == View.NO_ID || (id >>> 24) == 0) return "-";   // none, or generated
    try { return app.getResources().getResourceEntryName(id); } catch (Resources.NotFoundException e) { return "-"; }
  }

  /** The ids a name may mean: the app's (libraries' ids included) and android's ("android:x" for android's only). */
  int[] ids(String name) {
    // "@id/x", "@+id/x" and "id/x" all become "x"; "android:x" and "android:id/x" mean android's x
    // only.
    name = name.replaceFirst("^@\\+?", "").replaceFirst("^id/", "");
    boolean android = name.startsWith("android:");
    name = name.replaceFirst("^android:(id/)?", "");
    int mine = android ? 0 : app.getResources().getIdentifier(name, "id", pkg), sys = app.getResources().getIdentifier(name, "id", "android");
    // Names not found (0) are dropped; the app's id comes before android's.
    return Arrays.stream(new int[] {mine, sys}).filter(x -> x != 0).toArray();
  }

  static boolean contains(int[] ids, int id) {
    return Arrays.stream(ids).anyMatch(x -> x == id);
  }

  /** The n-th visible view with that id name: in the top dialog first, then in the activity's window; the app's id before android's. */
  View find(String name, int n) {
    int[] ids = ids(name);
    if (ids.length == 0) { out.println("! no id named " + name); return null; }
    for (int id : ids) {
      List<View> hits = shown(decor(topDialog()), v -> v.getId() == id);
      // The activity's hits are added after the dialog's only when the dialog has too few, so n
      // counts across both: a dialog with one match and n = 1 gives the activity's first.
      if (hits.size() <= n) hits.addAll(shown(decor(top().a), v -> v.getId() == id));
      // If the app's id has no n-th match, android's id is tried next.
      if (hits.size() > n) return hits.get(n);
    }
    out.println("! no visible view " + name + (n > 0 ? " number " + n : ""));
    return null;
  }

  /** Visible views in tree order (of a pager the page on screen, of a drawer layout the open drawers). */
  static List<View> shown(View v, Predicate<View> t) {
    List<View> l = new ArrayList<>();
    // A null or hidden view yields nothing, so a missing dialog adds no hits.
    if (v == null || v.getVisibility() != View.VISIBLE) return l;
    if (t.test(v)) l.add(v);
    View page = v instanceof ViewGroup ? page((ViewGroup) v) : null;
    for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
      View c = ((ViewGroup) v).getChildAt(k);
      // Children of a pager other than the page on screen, and closed drawers, are left out with
      // all they hold.
      if ((page == null || c == page) && !closedDrawer((ViewGroup) v, c)) l.addAll(shown(c, t));
    }
    return l;
  }

  static View decor(Object window) {   // of an activity or a dialog
    // Null passes through as null, which shown() treats as empty.
    return window instanceof Activity ? ((Activity) window).getWindow().getDecorView() : window != null ? ((Dialog) window).getWindow().getDecorView() : null;
  }

  /** All views, shown or not. */
  static List<View> all(View v, Predicate<View> t) {
    List<View> l = new ArrayList<>();
    if (t.test(v)) l.add(v);
    // Visibility, pages and drawers are ignored here, unlike shown().
    for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) l.addAll(all(((ViewGroup) v).getChildAt(k), t));
    return l;
  }

  static boolean closedDrawer(ViewGroup g, View c) {
    // A DrawerLayout child with a gravity is a drawer; the content child has none.
    return g instanceof DrawerLayout && c.getLayoutParams() instanceof DrawerLayout.LayoutParams
        && ((DrawerLayout.LayoutParams) c.getLayoutParams()).gravity != Gravity.NO_GRAVITY && !((DrawerLayout) g).isDrawerVisible(c);
  }

  /** The current page of a ViewPager (its LayoutParams know their position), else null. */
  static View page(ViewGroup g) {
    if (!(g instanceof ViewPager)) return null;
    try {
      // The position field is private, hence reflection; if it cannot be read, the result is null
      // and every page counts as shown.
      Field f = field(ViewPager.LayoutParams.class, "position");
      for (int k = 0; k < g.getChildCount(); k++) {
        ViewPager.LayoutParams lp = (ViewPager.LayoutParams) g.getChildAt(k).getLayoutParams();
        // Decor children such as a tab strip carry no page position and are skipped.
        if (!lp.isDecor && f.getInt(lp) == ((ViewPager) g).getCurrentItem()) return g.getChildAt(k);
      }
    } catch (ReflectiveOperationException ignored) { }
    return null;
  }
}
