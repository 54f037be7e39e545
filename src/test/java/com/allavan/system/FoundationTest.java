/*
 * Unit checks of small shared pieces: exception messages, reading a version directory into
 * ProductInfo, the joined messages of a server status, lifecycle event dispatch, and building and
 * finding JMX object names on the platform MBean server. Each test builds its own inputs. The
 * TemporaryFolder rule gives the file test a fresh directory that JUnit deletes afterwards. The
 * MBean test unregisters its name in a finally block, so the shared platform server is left as it
 * was.
 */
package com.allavan.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.exception.ApplicationDeployException;
import com.allavan.system.exception.LifecycleException;
import com.allavan.system.exception.ResourceLoadException;
import com.allavan.system.management.ObjectNameFactory;
import com.allavan.system.server.mbean.ServerOprStatusModel;

public class FoundationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exceptionsGiveTheirMessageWithTheRootCause() {
        // The root cause sits two levels down, under a wrapper. The expected text names only "disk
        // full", so the message takes the innermost cause and leaves out the wrapper's own text.
        Exception root = new IllegalStateException("disk full");
        ApplicationDeployException e = new ApplicationDeployException("server1", "app1", "copy failed",
                new RuntimeException("wrapper", root));
        assertEquals("Fails to deploy application app1 to server1 Reason: copy failed Caused by: disk full",
                e.getMessage());
        // With a null type the expected text keeps an empty type slot between the brackets, so
        // null fields are printed instead of failing.
        assertEquals("Fails to load resource [type:  ] [name: a ].",
                new ResourceLoadException(null, "a", null, null).getMessage());
    }

    @Test
    public void productInfoParsesVersionAndComponents() throws IOException {
        File dir = tmp.newFolder("version");
        // The key "extra" is not one of the fixed fields, yet getValue returns it, so unknown keys
        // are kept as plain properties.
        write(new File(dir, "version.properties"), "name=Runtime\nversion=7.0\nbuild.number=12\n"
                + "build.date=2026-01-02 03:04\nvendor=us\nextra=x\n");
        // The component directory holds one properties file per component, and each is looked up
        // by its name key.
        new File(dir, "component").mkdir();
        write(new File(dir, "component/core.properties"), "name=core\nversion=1.1\n");
        ProductInfo info = ProductInfo.parse(dir);
        assertEquals("Runtime", info.getName());
        // The full build number joins version and build.number with a dot: 7.0 and 12 give 7.0.12.
        assertEquals("7.0.12", info.getBuildFullNo());
        assertEquals("x", info.getValue("extra"));
        assertEquals("1.1", info.getComponentInfo("core").getVersion());
        assertTrue(info.toString().contains("#Component core"));

        // A directory that does not exist gives an empty ProductInfo, with a null name and no
        // components, and does not throw.
        ProductInfo empty = ProductInfo.parse(new File(dir, "missing"));
        assertNull(empty.getName());
        assertEquals(0, empty.getComponentNames().length);
    }

    @Test
    public void allMessagesJoinMessageLabelAndException() {
        ServerOprStatusModel status = new ServerOprStatusModel("s1");
        status.setMessage("done");
        status.setWarning(new Exception("disk low"));
        // A warning adds the [WARNING] label and the warning's message after the plain message.
        assertEquals("done [WARNING] disk low", status.getAllMessages());
        status.setException(new Exception("broken"));
        // With an exception set and OK false, the label becomes [ERROR] and the exception's
        // message is shown; the warning is still set but no longer appears.
        status.setOK(false);
        assertEquals("done [ERROR] broken", status.getAllMessages());
    }

    @Test
    public void lifecycleEventsStartAndStop() throws LifecycleException {
        final StringBuilder calls = new StringBuilder();
        LifecycleSupport component = new LifecycleSupport() {
            public void start() {
                calls.append("start;");
            }

            public void stop() {
                calls.append("stop;");
            }
        };
        // The component listens to its own events. Of the three events fired, only "start" and
        // "stop" reach a method and "other" is ignored, which gives exactly start;stop;.
        component.addLifecycleListener(component);
        component.fireLifecycleEvent("start", "d");
        component.fireLifecycleEvent("other", null);
        component.fireLifecycleEvent("stop", null);
        assertEquals("start;stop;", calls.toString());
    }

    /**
     * This is the management interface given to StandardMBean, and JMX needs it to be public.
     */
    public interface PingMBean {
        int getValue();
    }

    @Test
    public void objectNamesAreBuiltAndFound() throws Exception {
        // The type argument is lowercased: "Management" becomes type=management, in the eos
        // domain, with the appName and name keys following in that order.
        ObjectName name = ObjectNameFactory.buildObjectName("Management", "app1", "Ping");
        assertEquals("eos:type=management,appName=app1,name=Ping", name.toString());
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // StandardMBean with an explicit interface lets an anonymous class be registered even
        // though its name does not end in MBean.
        server.registerMBean(new StandardMBean(new PingMBean() {
            public int getValue() {
                return 1;
            }
        }, PingMBean.class), name);
        try {
            // The four-argument form with true builds a pattern. findObjectName returns the
            // registered name that matches it, or null when none does, as for app2.
            ObjectName pattern = ObjectNameFactory.buildObjectName("management", "app1", "Ping", true);
            assertEquals(name, ObjectNameFactory.findObjectName(server, pattern));
            assertNull(ObjectNameFactory.findObjectName(server,
                    ObjectNameFactory.buildObjectName("management", "app2", "Ping", true)));
        } finally {
            server.unregisterMBean(name);
        }
    }

    /**
     * Writes the whole text with the platform default encoding and replaces any existing file.
     */
    static void write(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
