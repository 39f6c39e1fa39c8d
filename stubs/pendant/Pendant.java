/*
 * Stand-in for the teach pendant, the host program of the plug-in (not to be had). It does the pendant's part:
 * starts the OSGi framework (Apache Felix), serves a LocaleProvider, starts the plug-in's Activator, looks its
 * three services up, hands the daemon service the daemon stand-in, opens the "Force Control" settings node and the
 * navbar's force monitor, and plays the robot controller: robot and safety mode choosers, the scripts it is asked
 * to run are printed, the letter keyboard is an input dialog. Started by `mvn compile exec:java`.
 */
package pendant;

import cn.welterix.forcecontrol.impl.Activator;
import cn.welterix.robot.commons.lang.resource.LocaleProvider;
import cn.welterix.robot.plugin.contribution.configuration.ConfigurationAPIProvider;
import cn.welterix.robot.plugin.contribution.configuration.ConfigurationNodeContribution;
import cn.welterix.robot.plugin.contribution.configuration.SwingConfigurationNodeService;
import cn.welterix.robot.plugin.contribution.configuration.SwingConfigurationNodeView;
import cn.welterix.robot.plugin.contribution.daemon.DaemonService;
import cn.welterix.robot.plugin.contribution.navbar.NavbarContext;
import cn.welterix.robot.plugin.contribution.navbar.NavbarContribution;
import cn.welterix.robot.plugin.contribution.navbar.NavbarService;
import cn.welterix.robot.plugin.domain.data.DataModelWrapper;
import cn.welterix.robot.plugin.domain.robotstate.RobotMode;
import cn.welterix.robot.plugin.domain.robotstate.RobotStateApiProvider;
import cn.welterix.robot.plugin.domain.robotstate.SafetyMode;
import cn.welterix.robot.plugin.service.ComponentHubService;
import cn.welterix.robot.plugin.service.KeyboardService;
import cn.welterix.robot.plugin.service.RpcService;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Pendant implements ConfigurationAPIProvider {
    volatile RobotMode robotMode = RobotMode.POWER_OFF;
    volatile SafetyMode safetyMode = SafetyMode.NORMAL;
    RpcService rpcService = (name, script) -> {
        StringBuilder text = new StringBuilder();
        script.accept(text);
        System.out.println("Controller runs " + name + ": " + text);
    };
    KeyboardService keyboardService = (text, hint, callback) -> {
        String value = JOptionPane.showInputDialog(hint, text);
        if (value != null) {
            callback.onOk(value);
        }
    };

    final Framework framework;
    final Activator activator = new Activator();
    final PendantDaemon daemon = new PendantDaemon();
    final DaemonService daemonService;
    final SwingConfigurationNodeService nodeService;
    final NavbarService navbarService;
    final DataModelWrapper model = new DataModelWrapper();
    ConfigurationNodeContribution node;

    Pendant() throws Exception {
        framework = new FrameworkFactory().newFramework(
                Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString()));
        framework.start();
        BundleContext context = framework.getBundleContext();
        context.registerService(LocaleProvider.class, Locale::getDefault, null);
        activator.start(context);
        daemonService = service(context, DaemonService.class);
        nodeService = service(context, SwingConfigurationNodeService.class);
        navbarService = service(context, NavbarService.class);
        daemonService.init(daemon);
    }

    private static <T> T service(BundleContext context, Class<T> type) {
        return context.getService(context.getServiceReference(type));
    }

    /** Opens the settings node with its loaded model; the node's view is built into the returned panel. */
    JPanel openNode() {
        SwingConfigurationNodeView view = nodeService.createView(() -> this);
        node = nodeService.createConfigurationNode(this, view, model);
        JPanel panel = new JPanel();
        view.buildUI(panel, node);
        model.load(node);
        node.onViewOpen();
        return panel;
    }

    /** The navbar button, with the icon and name the plug-in gives it. */
    JButton navbarButton() {
        JButton button = new JButton();
        navbarService.configure(new NavbarContext() {
            @Override
            public void setNavbarIcon(ImageIcon icon) {
                button.setIcon(icon);
            }

            @Override
            public void setNavbarName(String name) {
                button.setText(name);
            }
        });
        return button;
    }

    void close() throws Exception {
        node.onViewClose();
        node.contributionDestruction();
        activator.stop(framework.getBundleContext());
        framework.stop();
    }

    @Override
    public RobotStateApiProvider getRobotStateApiProvider() {
        return new RobotStateApiProvider() {
            @Override
            public RobotMode getRobotMode() {
                return robotMode;
            }

            @Override
            public SafetyMode getSafetyMode() {
                return safetyMode;
            }
        };
    }

    @Override
    public RpcService getRpcService() {
        return rpcService;
    }

    @Override
    public ComponentHubService getComponentHubService() {
        return () -> keyboardService;
    }

    public static void main(String[] args) throws Exception {
        Pendant pendant = new Pendant();
        SwingUtilities.invokeLater(pendant::show);
    }

    private void show() {
        JFrame frame = new JFrame("Teach pendant stand-in");
        JPanel settings = openNode();
        settings.setBorder(BorderFactory.createTitledBorder(nodeService.getTitle(Locale.getDefault())));

        JButton navbarButton = navbarButton();
        NavbarContribution monitor = navbarService.createContribution();
        JDialog window = new JDialog(frame, navbarButton.getText());
        window.setAlwaysOnTop(monitor.getViewDisplayType() == NavbarContribution.ViewDisplayMode.FLOATING_WINDOW);
        JPanel monitorPanel = new JPanel();
        monitor.buildUI(monitorPanel);
        window.add(monitorPanel);
        window.pack();
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                monitor.closeView();
            }
        });
        navbarButton.addActionListener(e -> {
            if (!window.isVisible()) {
                monitor.openView();
                window.setVisible(true);
            }
        });

        JComboBox<RobotMode> robotModes = new JComboBox<>(RobotMode.values());
        robotModes.addActionListener(e -> robotMode = (RobotMode) robotModes.getSelectedItem());
        JComboBox<SafetyMode> safetyModes = new JComboBox<>(SafetyMode.values());
        safetyModes.addActionListener(e -> safetyMode = (SafetyMode) safetyModes.getSelectedItem());
        JPanel bar = new JPanel();
        bar.add(navbarButton);
        bar.add(new JLabel("Robot mode:"));
        bar.add(robotModes);
        bar.add(new JLabel("Safety mode:"));
        bar.add(safetyModes);

        frame.add(bar, BorderLayout.NORTH);
        frame.add(settings);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    Pendant.this.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
    }
}
