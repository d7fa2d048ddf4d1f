package app.ble.di;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.polidea.rxandroidble2.internal.r.O;
import com.polidea.rxandroidble2.internal.r.Q;
import com.polidea.rxandroidble2.internal.r.a0;
import com.polidea.rxandroidble2.internal.r.d0;
import com.polidea.rxandroidble2.internal.r.e0;
import com.polidea.rxandroidble2.internal.r.f0;
import com.polidea.rxandroidble2.internal.r.g0;
import com.polidea.rxandroidble2.internal.r.m0;
import com.polidea.rxandroidble2.internal.r.o0;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class BleComponentImpl implements BleComponent {
  private Context context;

  private c.b.a.a<Context> contextProvider;

  private ContextPermissionFactory permissionFactory;

  private ContextFeatureFactory featureFactory;

  private com.polidea.rxandroidble2.internal.w.k serviceStatusFactory;

  private ContextServiceFactory serviceFactory;

  private SdkServiceFactory sdkServiceFactory;

  private c.b.a.a<com.polidea.rxandroidble2.internal.w.h_2> serviceHolderProvider;

  private ContextSdkFactory contextSdkFactory;

  private com.polidea.rxandroidble2.internal.w.z availabilityFactory;

  private com.polidea.rxandroidble2.internal.w.D adapterFactory;

  private c.b.a.a<ExecutorService> bluetoothExecutorProvider;

  private c.b.a.a<e.a.o> bluetoothSchedulerProvider;

  private com.polidea.rxandroidble2.internal.v.c_2 operationQueueFactory;

  private c.b.a.a<com.polidea.rxandroidble2.internal.v.a> operationQueueProvider;

  private ContextManagerFactory managerFactory;

  private SdkCheckerFactory sdkCheckerFactory;

  private com.polidea.rxandroidble2.internal.w.u stateObservableFactory;

  private SdkObserverFactory sdkObserverFactory;

  private com.polidea.rxandroidble2.internal.w.q adapterStateFactory;

  private c.b.a.a<com.polidea.rxandroidble2.internal.q.b_2> deviceCacheProvider;

  private c.b.a.a<com.polidea.rxandroidble2.internal.a.a_2> connectionBuilderProvider;

  private c.b.a.a<com.polidea.rxandroidble2.internal.m> deviceRegistryProvider;

  private c.b.a.a<com.polidea.rxandroidble2.internal.u.f_2> scanSupportProvider;

  private com.polidea.rxandroidble2.internal.u.B scanHelperFactory;

  private com.polidea.rxandroidble2.internal.u.F legacyScanFactory;

  private com.polidea.rxandroidble2.internal.u.b_2 scanSdkFactory;

  private com.polidea.rxandroidble2.internal.u.H modernScanFactory;

  private com.polidea.rxandroidble2.internal.u.J latestScanFactory;

  private c.b.a.a<com.polidea.rxandroidble2.internal.u.D> scanSelectorProvider;

  private com.polidea.rxandroidble2.internal.u.n scanPreconditionFactory;

  private com.polidea.rxandroidble2.internal.u.p scanPreconditionVerifierFactory;

  private ScanSetupSelectorFactory scanSetupFactory;

  private com.polidea.rxandroidble2.internal.u.i_2 scanResultFactory;

  private c.b.a.a<e.a.o> callbackSchedulerProvider;

  private c.b.a.a<ExecutorService> connectionExecutorProvider;

  private ExecutorBundleFactory executorBundleFactory;

  private com.polidea.rxandroidble2.internal.u.d_2 scanSetupBuilderFactory;

  private BleClientFactory clientFactory;

  private c.b.a.a<BleClient> clientProvider;

  private ContextResourcesFactory resourcesFactory;

  /**
   * Each assignment uses only values made on lines above it. Moving a line ahead of what it
   * depends on would pass a still-null field into that constructor.
   */
  BleComponentImpl(Builder builder, ConnectionBuilderProvider accessMarker) {
    context = builder.context;
    contextProvider = c.a.b.d_2.a(builder.context);
    permissionFactory = new ContextPermissionFactory(contextProvider);
    featureFactory = new ContextFeatureFactory(contextProvider);
    serviceStatusFactory = new com.polidea.rxandroidble2.internal.w.k(permissionFactory, featureFactory);
    serviceFactory = new ContextServiceFactory(contextProvider);
    SdkLevelFactory sdkLevelForServices = SdkLevelFactory.create();
    sdkServiceFactory = new SdkServiceFactory(sdkLevelForServices, serviceFactory);
    serviceHolderProvider = c.a.b.b_2.b(new com.polidea.rxandroidble2.internal.w.i_2(contextProvider, sdkServiceFactory));
    SdkLevelFactory sdkLevelForContext = SdkLevelFactory.create();
    contextSdkFactory = new ContextSdkFactory(contextProvider, sdkLevelForContext);
    availabilityFactory = new com.polidea.rxandroidble2.internal.w.z(serviceStatusFactory, serviceHolderProvider, serviceFactory, contextSdkFactory);
    AdapterSourceFactory adapterSource = AdapterSourceFactory.create();
    this.adapterFactory = new com.polidea.rxandroidble2.internal.w.D(adapterSource);
    bluetoothExecutorProvider = c.a.b.b_2.b(BluetoothExecutorFactory.create());
    bluetoothSchedulerProvider = c.a.b.b_2.b(new BluetoothSchedulerFactory(bluetoothExecutorProvider));
    operationQueueFactory = new com.polidea.rxandroidble2.internal.v.c_2(bluetoothSchedulerProvider);
    operationQueueProvider = c.a.b.b_2.b(operationQueueFactory);
    managerFactory = new ContextManagerFactory(contextProvider);
    SdkLevelFactory sdkLevelForChecker = SdkLevelFactory.create();
    com.polidea.rxandroidble2.internal.w.x checkerDefaults = com.polidea.rxandroidble2.internal.w.x.a();
    sdkCheckerFactory = new SdkCheckerFactory(sdkLevelForChecker, checkerDefaults, availabilityFactory);
    stateObservableFactory = new com.polidea.rxandroidble2.internal.w.u(contextProvider, sdkCheckerFactory);
    SdkLevelFactory sdkLevelForObserver = SdkLevelFactory.create();
    sdkObserverFactory = new SdkObserverFactory(sdkLevelForObserver, stateObservableFactory);
    CommonDependencyFactory commonForAdapterState = CommonDependencyFactory.create();
    adapterStateFactory = new com.polidea.rxandroidble2.internal.w.q(this.adapterFactory, (c.b.a.a) managerFactory, sdkObserverFactory, sdkCheckerFactory, commonForAdapterState);
    deviceCacheProvider = c.a.b.b_2.b(com.polidea.rxandroidble2.internal.q.c_2.a());
    // this is handed out before the constructor finishes. ConnectionComponentImpl and its scope
    // later read adapterFactory, operationQueueProvider, both schedulers,
    // connectionExecutorProvider, managerFactory, resourcesFactory and context from the enclosing
    // instance. All of those must be assigned by the end of this constructor.
    connectionBuilderProvider = new ConnectionBuilderProvider(this);
    deviceRegistryProvider = c.a.b.b_2.b(new com.polidea.rxandroidble2.internal.n(deviceCacheProvider, connectionBuilderProvider));
    com.polidea.rxandroidble2.internal.w.F scanDefaults = com.polidea.rxandroidble2.internal.w.F.a();
    // One scanSupportProvider is shared by the legacy, modern and latest scan factories and by
    // scanSetupBuilderFactory.
    this.scanSupportProvider = c.a.b.b_2.b(new com.polidea.rxandroidble2.internal.u.g_2(scanDefaults));
    CommonDependencyFactory commonForScanHelper = CommonDependencyFactory.create();
    scanHelperFactory = new com.polidea.rxandroidble2.internal.u.B(commonForScanHelper);
    legacyScanFactory = new com.polidea.rxandroidble2.internal.u.F(this.adapterFactory, this.scanSupportProvider, scanHelperFactory);
    SdkLevelFactory sdkLevelForScan = SdkLevelFactory.create();
    scanSdkFactory = new com.polidea.rxandroidble2.internal.u.b_2(sdkLevelForScan);
    // These locals alias fields, so H and J get exactly the same adapter, scan support, helper and
    // SDK factory instances.
    com.polidea.rxandroidble2.internal.w.D adapter = this.adapterFactory;
    c.b.a.a<com.polidea.rxandroidble2.internal.u.f_2> scanSupport = this.scanSupportProvider;
    com.polidea.rxandroidble2.internal.u.B scanHelper = scanHelperFactory;
    modernScanFactory = new com.polidea.rxandroidble2.internal.u.H(adapter, scanSupport, scanHelper, scanSdkFactory);
    latestScanFactory = new com.polidea.rxandroidble2.internal.u.J(adapter, scanSupport, scanHelper, scanSdkFactory);
    SdkLevelFactory sdkLevelForScanApi = SdkLevelFactory.create();
    scanSelectorProvider = c.a.b.b_2.b(new ScanApiSelectorFactory(sdkLevelForScanApi, legacyScanFactory, modernScanFactory, latestScanFactory));
    scanPreconditionFactory = new com.polidea.rxandroidble2.internal.u.n(this.adapterFactory, sdkCheckerFactory);
    CommonDependencyFactory commonForPreconditions = CommonDependencyFactory.create();
    scanPreconditionVerifierFactory = new com.polidea.rxandroidble2.internal.u.p(scanPreconditionFactory, commonForPreconditions);
    SdkLevelFactory sdkLevelForScanSetup = SdkLevelFactory.create();
    scanSetupFactory = new ScanSetupSelectorFactory(sdkLevelForScanSetup, scanPreconditionFactory, scanPreconditionVerifierFactory);
    scanResultFactory = new com.polidea.rxandroidble2.internal.u.i_2(deviceRegistryProvider);
    callbackSchedulerProvider = c.a.b.b_2.b(CallbackSchedulerFactory.create());
    connectionExecutorProvider = c.a.b.b_2.b(ConnectionExecutorFactory.create());
    // bluetoothExecutorProvider is the same instance the bluetooth scheduler was built on above.
    // The bundle and that scheduler share one executor source.
    executorBundleFactory = new ExecutorBundleFactory(bluetoothExecutorProvider, callbackSchedulerProvider, connectionExecutorProvider);
    scanSetupBuilderFactory = new com.polidea.rxandroidble2.internal.u.d_2(this.adapterFactory, scanSdkFactory, this.scanSupportProvider, scanResultFactory);
    com.polidea.rxandroidble2.internal.w.F clientDefaults = com.polidea.rxandroidble2.internal.w.F.a();
    clientFactory = new BleClientFactory(this.adapterFactory, operationQueueProvider, (c.b.a.a) managerFactory, clientDefaults, sdkCheckerFactory, adapterStateFactory, deviceRegistryProvider, scanSelectorProvider, scanSetupFactory, (c.b.a.a) scanResultFactory, bluetoothSchedulerProvider, executorBundleFactory, (c.b.a.a) scanSetupBuilderFactory, serviceHolderProvider);
    clientProvider = c.a.b.b_2.b(clientFactory);
    resourcesFactory = new ContextResourcesFactory(contextProvider);
  }

  @Override
  public BleClient getRxBleClient() {
    return clientProvider.get();
  }

  static final class Builder implements BleComponent.BleComponentBuilder {
    private Context context;

    Builder(ConnectionBuilderProvider accessMarker) {
    }

    @Override
    public BleComponent build() {
      // build refuses to run until context(...) has been called. context(...) itself rejects null
      // with NullPointerException, so a stored context is never null.
      if (context == null) {
        throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
      }

      return new BleComponentImpl(this, null);
    }

    @Override
    public BleComponent.BleComponentBuilder context(Context contextParam) {
      this.context = Objects.requireNonNull(contextParam);
      return this;
    }
  }

  final class ConnectionComponentImpl implements com.polidea.rxandroidble2.internal.a {
    private c.b.a.a<String> macAddressProvider;

    private com.polidea.rxandroidble2.internal.c_2 bluetoothDeviceFactory;

    private c.b.a.a<com.polidea.rxandroidble2.internal.r.c_2.a> connectionModuleBuilderProvider;

    private com.polidea.rxandroidble2.internal.r.r connectorFactory;

    private c.b.a.a<d.d.a.b_2<ConnectionHandle.State>> stateChannelProvider;

    private c.b.a.a bleDeviceProvider;

    private String macAddress;

    private c.b.a.a<com.polidea.rxandroidble2.internal.r.k> connectionStateProvider;

    private com.polidea.rxandroidble2.internal.f_2 deviceDefaultsFactory;

    ConnectionComponentImpl(ConnectionComponentBuilder builder, ConnectionBuilderProvider accessMarker) {
      macAddressProvider = c.a.b.d_2.a(builder.macAddress);
      com.polidea.rxandroidble2.internal.w.D adapter = BleComponentImpl.this.adapterFactory;
      bluetoothDeviceFactory = new com.polidea.rxandroidble2.internal.c_2(macAddressProvider, adapter);
      connectionModuleBuilderProvider = new ConnectionModuleBuilderProvider(this);
      c.b.a.a operationQueue = BleComponentImpl.this.operationQueueProvider;
      c.b.a.a callbackScheduler = BleComponentImpl.this.callbackSchedulerProvider;
      connectorFactory = new com.polidea.rxandroidble2.internal.r.r(operationQueue, connectionModuleBuilderProvider, callbackScheduler);
      stateChannelProvider = c.a.b.b_2.b(com.polidea.rxandroidble2.internal.e_2.a());
      bleDeviceProvider = c.a.b.b_2.b(new com.polidea.rxandroidble2.internal.l(bluetoothDeviceFactory, (c.b.a.a) connectorFactory, stateChannelProvider));
      // The raw address is kept next to macAddressProvider because provideBluetoothDevice reads
      // this field. It comes from the builder, whose d rejects null and whose c refuses to build
      // without it.
      macAddress = builder.macAddress;
      connectionStateProvider = c.a.b.b_2.b(new com.polidea.rxandroidble2.internal.d_2(stateChannelProvider));
      CommonDependencyFactory commonForDevice = CommonDependencyFactory.create();
      deviceDefaultsFactory = new com.polidea.rxandroidble2.internal.f_2(commonForDevice);
    }

    /**
     * This uses BluetoothAdapter.getDefaultAdapter() on every call rather than adapterFactory. It
     * reads the raw macAddress field, not macAddressProvider. A null device ends in
     * NullPointerException, so c() never gets a null device.
     */
    static BluetoothDevice provideBluetoothDevice(ConnectionComponentImpl instance) {
      String macAddress = instance.macAddress;
      BluetoothDevice device = (new com.polidea.rxandroidble2.internal.w.C(BluetoothAdapter.getDefaultAdapter())).a(macAddress);
      if (device == null) {
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
      }
      return device;
    }

    @Override
    public BleDevice a() {
      return (BleDevice) bleDeviceProvider.get();
    }

    private final class ConnectionScopeImpl implements com.polidea.rxandroidble2.internal.r.c_2 {
      /**
       * This is set at declaration, so it already holds a value when the constructor body runs.
       * The g0 and j_2 factories below read it.
       */
      private c.b.a.a<com.polidea.rxandroidble2.internal.r.a> gattHolderProvider = c.a.b.b_2.b(com.polidea.rxandroidble2.internal.r.b_2.a());

      private c.b.a.a gattConnectorProvider;

      private c.b.a.a<f0> gattCallbackProvider;

      private Boolean autoConnect;

      private c.b.a.a<com.polidea.rxandroidble2.internal.v.e_2> connectionQueueProvider;

      private com.polidea.rxandroidble2.internal.r.f_2 gattHolderFactory;

      private com.polidea.rxandroidble2.internal.s.d_2 loggerFactory;

      private c.b.a.a<ConnectionParams> paramsProvider;

      private com.polidea.rxandroidble2.internal.r.i_2 paramsFactory;

      private com.polidea.rxandroidble2.internal.t.p operationFactory;

      private com.polidea.rxandroidble2.internal.t.n operationsFactory;

      private c.b.a.a discoveryProvider;

      private c.b.a.a requestsProvider;

      private c.b.a.a characteristicSetupProvider;

      private c.b.a.a callbackHandlerProvider;

      private c.b.a.a<d0> deviceConnectionProvider;

      private c.b.a.a connectionDelegateProvider;

      private com.polidea.rxandroidble2.internal.r.J connectionRequestFactory;

      private c.b.a.a<Boolean> flagProvider;

      private com.polidea.rxandroidble2.internal.r.F baseCheckFactory;

      private com.polidea.rxandroidble2.internal.r.H primaryCheckFactory;

      private o0 secondaryCheckFactory;

      private com.polidea.rxandroidble2.internal.r.h_2 checkSelectorFactory;

      private com.polidea.rxandroidble2.internal.r.C checkFactory;

      private com.polidea.rxandroidble2.internal.t.j_2 connectOperationFactory;

      private c.b.a.a connectListenerProvider;

      ConnectionScopeImpl(ConnectionModuleBuilder builder, ConnectionBuilderProvider accessMarker) {
        c.b.a.a macAddresses = ConnectionComponentImpl.this.macAddressProvider;
        com.polidea.rxandroidble2.internal.w.D adapter = BleComponentImpl.this.adapterFactory;
        ContextManagerFactory managers = BleComponentImpl.this.managerFactory;
        // One gattConnectorProvider feeds both the gatt callback and the per-connection queue
        // below.
        gattConnectorProvider = c.a.b.b_2.b(new com.polidea.rxandroidble2.internal.r.A(macAddresses, adapter, (c.b.a.a) managers));
        c.b.a.a callbackScheduler = BleComponentImpl.this.callbackSchedulerProvider;
        Q callbackDefaults = Q.a();
        this.gattCallbackProvider = c.a.b.b_2.b(new g0(callbackScheduler, gattHolderProvider, gattConnectorProvider, callbackDefaults));
        // This is non-null because ConnectionModuleBuilder.c() checks it before this constructor
        // runs. params and flag, read below, are checked there too.
        autoConnect = builder.autoConnect;
        c.b.a.a queueMacAddresses = ConnectionComponentImpl.this.macAddressProvider;
        c.b.a.a connectionExecutor = BleComponentImpl.this.connectionExecutorProvider;
        c.b.a.a bluetoothScheduler = BleComponentImpl.this.bluetoothSchedulerProvider;
        connectionQueueProvider = c.a.b.b_2.b(new com.polidea.rxandroidble2.internal.v.f_2(queueMacAddresses, gattConnectorProvider, connectionExecutor, bluetoothScheduler));
        gattHolderFactory = new com.polidea.rxandroidble2.internal.r.f_2(gattHolderProvider);
        com.polidea.rxandroidble2.internal.r.g_2 loggerDefaults = com.polidea.rxandroidble2.internal.r.g_2.a();
        loggerFactory = new com.polidea.rxandroidble2.internal.s.d_2(loggerDefaults);
        paramsProvider = c.a.b.d_2.a(builder.params);
        CommonDependencyFactory commonForParams = CommonDependencyFactory.create();
        paramsFactory = new com.polidea.rxandroidble2.internal.r.i_2(commonForParams, paramsProvider);
        // These locals alias fields, so the operation factories below share one callback provider
        // and one holder factory.
        c.b.a.a<f0> gattCallbacks = this.gattCallbackProvider;
        com.polidea.rxandroidble2.internal.r.f_2 gattHolders = gattHolderFactory;
        operationFactory = new com.polidea.rxandroidble2.internal.t.p(gattCallbacks, gattHolders, paramsFactory);
        c.b.a.a operationScheduler = BleComponentImpl.this.bluetoothSchedulerProvider;
        CommonDependencyFactory commonForOperations = CommonDependencyFactory.create();
        operationsFactory = new com.polidea.rxandroidble2.internal.t.n(gattCallbacks, gattHolders, loggerFactory, paramsFactory, operationScheduler, commonForOperations, operationFactory);
        // Discovery and the request provider share the same connection queue and operations
        // factory.
        discoveryProvider = c.a.b.b_2.b(new m0((c.b.a.a) connectionQueueProvider, gattHolderFactory, (c.b.a.a) operationsFactory));
        requestsProvider = c.a.b.b_2.b(new com.polidea.rxandroidble2.internal.r.t((c.b.a.a) connectionQueueProvider, (c.b.a.a) operationsFactory));
        NotificationSetupFactory notificationSetup = NotificationSetupFactory.create();
        IndicationSetupFactory indicationSetup = IndicationSetupFactory.create();
        DescriptorSetupFactory descriptorSetup = DescriptorSetupFactory.create();
        characteristicSetupProvider = c.a.b.b_2.b(new a0(notificationSetup, indicationSetup, descriptorSetup, gattHolderFactory, this.gattCallbackProvider, requestsProvider));
        com.polidea.rxandroidble2.internal.r.e_2 handlerDefaults = com.polidea.rxandroidble2.internal.r.e_2.a();
        callbackHandlerProvider = c.a.b.b_2.b(new O(this.gattCallbackProvider, handlerDefaults));
        // The connection provider starts as a delegate so that the factories below can depend on it before it exists.
        c.a.b.a connectionDelegate = (c.a.b.a) (deviceConnectionProvider = new c.a.b.a<>());
        com.polidea.rxandroidble2.internal.r.d_2 delegateDefaults = com.polidea.rxandroidble2.internal.r.d_2.a();
        // L and J get the delegate, not the final provider. They must exist before e0, because e0
        // itself takes J (connectionRequestFactory), and J needs the connection provider.
        connectionDelegateProvider = c.a.b.b_2.b(new com.polidea.rxandroidble2.internal.r.L(connectionDelegate, delegateDefaults));
        connectionRequestFactory = new com.polidea.rxandroidble2.internal.r.J((c.b.a.a) connectionQueueProvider, connectionDelegateProvider, (c.b.a.a) deviceConnectionProvider, (c.b.a.a) operationsFactory);
        flagProvider = c.a.b.d_2.a(builder.flag);
        com.polidea.rxandroidble2.internal.r.g_2 checkDefaults = com.polidea.rxandroidble2.internal.r.g_2.a();
        baseCheckFactory = new com.polidea.rxandroidble2.internal.r.F(checkDefaults);
        primaryCheckFactory = new com.polidea.rxandroidble2.internal.r.H(baseCheckFactory);
        secondaryCheckFactory = new o0(baseCheckFactory);
        checkSelectorFactory = new com.polidea.rxandroidble2.internal.r.h_2(flagProvider, primaryCheckFactory, secondaryCheckFactory);
        checkFactory = new com.polidea.rxandroidble2.internal.r.C(checkSelectorFactory);
        // This cast must read deviceConnectionProvider while it still holds the delegate created
        // above. Moved below the next assignment, it would read the final provider instead, and
        // the object passed to a would not be the delegate that L and J already hold.
        c.a.b.a connectionDelegateTarget = (c.a.b.a) deviceConnectionProvider;
        c.b.a.a connectionScheduler = BleComponentImpl.this.bluetoothSchedulerProvider;
        // The field is reassigned to the final provider here, and the same value goes into the
        // delegate's a. From this line on, L, J and later readers of the field all reach e0. Only
        // from here does the delegate have a target.
        connectionDelegateTarget.a(deviceConnectionProvider = c.a.b.b_2.b(new e0((c.b.a.a) connectionQueueProvider, this.gattCallbackProvider, gattHolderFactory, discoveryProvider, characteristicSetupProvider, callbackHandlerProvider, requestsProvider, (c.b.a.a) operationsFactory, (c.b.a.a) connectionRequestFactory, connectionScheduler,
            checkFactory)));
        c.b.a.a connectMacAddresses = ConnectionComponentImpl.this.macAddressProvider;
        ContextResourcesFactory resources = BleComponentImpl.this.resourcesFactory;
        c.b.a.a connectScheduler = BleComponentImpl.this.bluetoothSchedulerProvider;
        com.polidea.rxandroidble2.internal.f_2 deviceDefaults = ConnectionComponentImpl.this.deviceDefaultsFactory;
        c.b.a.a connectionStates = ConnectionComponentImpl.this.connectionStateProvider;
        connectOperationFactory = new com.polidea.rxandroidble2.internal.t.j_2(this.gattCallbackProvider, gattHolderProvider, connectMacAddresses, resources, connectScheduler, deviceDefaults, connectionStates);
        c.b.a.a operationQueue = BleComponentImpl.this.operationQueueProvider;
        connectListenerProvider = c.a.b.b_2.b(new com.polidea.rxandroidble2.internal.r.v(operationQueue, connectOperationFactory));
      }

      @Override
      public Set<com.polidea.rxandroidble2.internal.r.l> a() {
        // The 3 given to c matches the three entries added below. Keep them in step when adding or
        // removing one.
        c.a.b.e_2 builder = c.a.b.e_2.c(3);
        builder.a((com.polidea.rxandroidble2.internal.r.l) callbackHandlerProvider.get());
        builder.a((com.polidea.rxandroidble2.internal.r.l) connectListenerProvider.get());
        builder.a(this.connectionQueueProvider.get());
        return builder.b();
      }

      @Override
      public ConnectionHandle b() {
        return deviceConnectionProvider.get();
      }

      /**
       * A fresh result is built on every call. Only the gatt callback, gatt holder and connection
       * state come from this scope's providers. The y argument pairs 35 with TimeUnit.SECONDS,
       * i.e. 35 s, on the scheduler from e.a.A.a.a(), which must not be null. autoConnect is
       * non-null here because ConnectionModuleBuilder.c() refuses to build without it.
       */
      @Override
      public com.polidea.rxandroidble2.internal.t.c_2 c() {
        BluetoothDevice bluetoothDevice = ConnectionComponentImpl.provideBluetoothDevice(ConnectionComponentImpl.this);
        com.polidea.rxandroidble2.internal.w.b_2 contextWrapper = new com.polidea.rxandroidble2.internal.w.b_2(BleComponentImpl.this.context);
        f0 gattCallback = gattCallbackProvider.get();
        com.polidea.rxandroidble2.internal.r.a gattHolder = gattHolderProvider.get();
        e.a.o scheduler = e.a.A.a.a();
        if (scheduler == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return com.polidea.rxandroidble2.internal.t.g_2.a(bluetoothDevice, contextWrapper, gattCallback, gattHolder,
            new com.polidea.rxandroidble2.internal.t.y(35L, TimeUnit.SECONDS, scheduler), autoConnect,
            (com.polidea.rxandroidble2.internal.r.k) ConnectionComponentImpl.this.connectionStateProvider.get());
      }

      @Override
      public f0 d() {
        return gattCallbackProvider.get();
      }
    }

    final class ConnectionModuleBuilder implements com.polidea.rxandroidble2.internal.r.c_2.a {
      private ConnectionParams params;

      private Boolean autoConnect;

      private Boolean flag;

      ConnectionModuleBuilder(ConnectionBuilderProvider accessMarker) {
      }

      @Override
      public com.polidea.rxandroidble2.internal.r.c_2.a a(ConnectionParams paramsParam) {
        // Null is rejected here, so c() reports params only when a was never called.
        this.params = Objects.requireNonNull(paramsParam);
        return this;
      }

      /**
       * Despite the parameter name, this sets autoConnect. d sets flag.
       */
      @Override
      public com.polidea.rxandroidble2.internal.r.c_2.a b(boolean flagParam) {
        this.autoConnect = flagParam;
        return this;
      }

      @Override
      public com.polidea.rxandroidble2.internal.r.c_2 c() {
        // autoConnect, flag and params must all be set before c(). autoConnect is checked first,
        // then flag. Both Boolean checks give the same message, so the text alone does not say
        // which setter was skipped.
        if (autoConnect == null) {
          throw new IllegalStateException(Boolean.class.getCanonicalName() + " must be set");
        }
        if (flag == null) {
          throw new IllegalStateException(Boolean.class.getCanonicalName() + " must be set");
        }
        if (params == null) {
          throw new IllegalStateException(ConnectionParams.class.getCanonicalName() + " must be set");
        }
        return new ConnectionScopeImpl(this, null);
      }

      /**
       * This sets flag, not autoConnect. b sets autoConnect.
       */
      @Override
      public com.polidea.rxandroidble2.internal.r.c_2.a d(boolean flagParam) {
        this.flag = flagParam;
        return this;
      }
    }
  }

  final class ConnectionComponentBuilder implements com.polidea.rxandroidble2.internal.a.a_2 {
    private String macAddress;

    ConnectionComponentBuilder(ConnectionBuilderProvider accessMarker) {
    }

    @Override
    public com.polidea.rxandroidble2.internal.a c() {
      if (macAddress == null) {
        throw new IllegalStateException(String.class.getCanonicalName() + " must be set");
      }
      return new ConnectionComponentImpl(this, null);
    }

    @Override
    public com.polidea.rxandroidble2.internal.a.a_2 d(String macAddressParam) {
      // Null is rejected here, so c() fails only when d was never called.
      this.macAddress = Objects.requireNonNull(macAddressParam);
      return this;
    }
  }
}
